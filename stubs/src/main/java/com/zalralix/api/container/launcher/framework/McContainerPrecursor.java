package com.zalralix.api.container.launcher.framework;

import com.zalralix.api.McCallException;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.container.launcher.internal.MiContainerApiProvider;
import com.zalralix.api.utils.container.MiContainerName;

/**
 * Stand-in for the application server's container before it is opened: gives the container's
 * definition and opens it on its record store; after close() the opened container refuses work.
 */
final class McContainerPrecursor implements MiContainerPrecursor {

	private final MiContainerName containerName;
	private final MiCallbackHandler callback;
	private final MiContainerApiProvider apiProvider;
	private boolean closed = false;

	McContainerPrecursor(final MiContainerName containerName, final MiCallbackHandler callback, final MiContainerApiProvider apiProvider) {
		this.containerName = containerName;
		this.callback = callback;
		this.apiProvider = apiProvider;
	}

	MiContainerName getContainerName() {
		return containerName;
	}

	@Override
	public MiContainerSpec specify() throws Exception {
		return McRecordStore.get(containerName).getSpec();
	}

	@Override
	public MiContainerPersister open() throws Exception {
		checkOpen();
		McRecordStore.get(containerName);
		return new McContainerPersister(this, callback);
	}

	@Override
	public void close() throws Exception {
		closed = true;
	}

	void checkOpen() throws McCallException {
		if (closed) {
			throw new McCallException("Container " + containerName + " is closed");
		}
	}

	@Override
	public String toString() {
		return "McContainerPrecursor [" + containerName + ", " + apiProvider + (closed ? ", closed" : "") + "]";
	}
}
