package com.zalralix.api.data.panevalue;

/**
 * Whether a pane shows a record being initialized (not yet created) or existing records.
 */
public enum MePaneState {
	/**
	 * The empty pane value reports EXIST. Builders may set either state.
	 */
	INIT, EXIST
}
