package com.zalralix.api.utils.container;

/**
 * The kinds of pane a container shows: one record (card), a list of records (table) or the
 * search fields (filter).
 */
public enum MePaneType {
	CARD("Card"), TABLE("Table"), FILTER("Filter");

	private final MiPaneName paneName;

	private MePaneType(final String paneName) {
		// Each constant makes its pane name once, so getPaneName returns the same instance every
		// time.
		this.paneName = new McPaneName(paneName);
	}

	public MiPaneName getPaneName() {
		return paneName;
	}
}
