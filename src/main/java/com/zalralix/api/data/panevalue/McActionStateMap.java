package com.zalralix.api.data.panevalue;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McHashMap;

/**
 * Whether each action of a pane is enabled, by action name.
 */
public final class McActionStateMap extends McHashMap<MiKey, Boolean> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return a new map without actions
	 */
	public static McActionStateMap empty() {
		// A new map each call, since the map is mutable and builders keep the very map they are
		// given.
		return new McActionStateMap();
	}
}
