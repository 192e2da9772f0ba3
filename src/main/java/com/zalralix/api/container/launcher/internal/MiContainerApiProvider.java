package com.zalralix.api.container.launcher.internal;

/**
 * Gives an opened container access to the server API; destroyed when the container is closed.
 */
public interface MiContainerApiProvider {

	/**
	 * Releases the server API access when the container is closed.
	 */
	void destroyProvider();
}
