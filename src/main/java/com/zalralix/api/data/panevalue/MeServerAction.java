package com.zalralix.api.data.panevalue;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * Actions every pane offers, named by their token in action state maps.
 */
public enum MeServerAction {
	INIT, READ;

	public MiKey getToken() {
		// The token is the constant's name, so renaming a constant changes its token in action
		// state maps.
		return McKey.key(name());
	}
}
