package com.zalralix.api.data.panevalue;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * What a pane value tells about its rows.
 */
public interface MiPaneInspector {

	/**
	 * One shared empty option for "no row", returned when a pane has no current row.
	 */
	MiOpt<Integer> OPT_NO_ROW = McOpt.none();

	/**
	 * Which rows a pane value holds: all, a range, one row (current, added, changed chain) or none.
	 */
	enum MeResponseType {
		/**
		 * NO_ROWS goes with a row count of 0, as in the empty pane value.
		 */
		ALL_ROWS, ROW_RANGE, CURRENT_ROW, ADDED_ROW, DELETED_ROW, CHANGED_ROWS, NO_ROWS
	}
}
