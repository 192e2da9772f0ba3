package com.zalralix.api.pane;

/**
 * Where a moved row goes relative to the target row.
 */
public enum MeMoveOperation {
	/**
	 * BEFORE places the moved row ahead of the target, AFTER behind it.
	 */
	BEFORE, AFTER
}
