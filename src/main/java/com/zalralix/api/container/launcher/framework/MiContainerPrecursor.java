package com.zalralix.api.container.launcher.framework;

import com.zalralix.api.container.MiContainerSpec;

/**
 * A container before it is opened.
 */
public interface MiContainerPrecursor {

	MiContainerSpec specify() throws Exception;

	/**
	 * Gives the persister through which the container's panes are read and changed.
	 */
	MiContainerPersister open() throws Exception;

	void close() throws Exception;
}
