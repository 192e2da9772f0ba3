package com.zalralix.api.workspace.request.strategy;

import com.zalralix.api.workspace.MeConnectionType;

/**
 * How a pane connects to its parent.
 */
public interface MiNavigationProperties {

	/**
	 * The kind of link between this pane and its parent pane.
	 */
	MeConnectionType getConnectionType();

	boolean isMounted();
}
