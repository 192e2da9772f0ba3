package com.zalralix.api.container.launcher.framework;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.utils.container.MiContainerName;

/**
 * Stand-in for the application server's container before it is opened: gives the container's
 * definition and opens it on its record store.
 */
final class McContainerPrecursor implements MiContainerPrecursor {

	private final MiContainerName containerName;
	private final MiCallbackHandler callback;

	McContainerPrecursor(final MiContainerName containerName, final MiCallbackHandler callback) {
		this.containerName = containerName;
		this.callback = callback;
	}

	@Override
	public MiContainerSpec specify() throws Exception {
		return McRecordStore.get(containerName).getSpec();
	}

	@Override
	public MiContainerPersister open() throws Exception {
		return new McContainerPersister(containerName, callback);
	}

	@Override
	public void close() throws Exception {
		// the record store stays
	}
}
