package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.collection.MiRecordValue;

/**
 * Access to the rows a pane value holds.
 */
public interface MiPaneAdmission {

	/**
	 * One held row as record data.
	 */
	interface MiRecordDataEntry {
	}

	/**
	 * One held row as a record value.
	 */
	interface MiRecordValueEntry {
		/**
		 * Entries let callers walk the held rows. The empty pane value has none.
		 */
		MiRecordValue getRecord();
	}
}
