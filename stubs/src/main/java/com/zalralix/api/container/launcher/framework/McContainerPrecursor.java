package com.zalralix.api.container.launcher.framework;

import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.utils.container.MiContainerName;

/**
 * Stand-in for the application server's container before it is opened: gives the container's
 * definition and opens it on its record store.
 */
final class McContainerPrecursor implements MiContainerPrecursor {

	private final MiContainerName containerName;

	McContainerPrecursor(final MiContainerName containerName) {
		this.containerName = containerName;
	}

	@Override
	public MiContainerSpec specify() throws Exception {
		return McRecordStore.get(containerName).getSpec();
	}

	@Override
	public MiContainerPersister open() throws Exception {
		return new McContainerPersister(containerName);
	}

	@Override
	public void close() throws Exception {
		// the record store stays
	}
}
