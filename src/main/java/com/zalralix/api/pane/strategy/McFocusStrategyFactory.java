package com.zalralix.api.pane.strategy;

import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;

/**
 * Creates the focus strategies of navigation strategies.
 */
public final class McFocusStrategyFactory {

	/**
	 * Stateless, so one shared factory serves every caller.
	 */
	private static final McFocusStrategyFactory INSTANCE = new McFocusStrategyFactory();

	private McFocusStrategyFactory() {
	}

	public static McFocusStrategyFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the strategy focusing the first row held (the top of the page shown)
	 */
	public MiFocusStrategy createSetFocusAtTopOfPage() {
		// A new instance each call; compare strategies with equals, never ==.
		return new McSetFocusAtTopOfPage();
	}

	/**
	 * Focuses the first held row.
	 */
	public static final class McSetFocusAtTopOfPage implements MiFocusStrategy {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean equals(final Object obj) {
			// Without state, every instance equals every other.
			return obj instanceof McSetFocusAtTopOfPage;
		}

		@Override
		public int hashCode() {
			// Hash by class, so equal instances hash alike.
			return McSetFocusAtTopOfPage.class.hashCode();
		}

		@Override
		public String toString() {
			return "SetFocusAtTopOfPage";
		}
	}
}
