package com.zalralix.api.pane;

/**
 * Which record a read by position selects.
 */
public enum MeReadType {
	/**
	 * The first record is the only position a read can select.
	 */
	FIRST_RECORD
}
