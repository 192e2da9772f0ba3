package com.zalralix.api.container.launcher.framework;

import com.zalralix.api.McCallException;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.container.launcher.internal.MiContainerApiProvider;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.util.typesafe.MiSet;

import java.util.List;

/**
 * Stand-in for the application server's container repository: opens the containers of the
 * sample data, each over its in-memory record store (records/&lt;ContainerName&gt;.csv and the
 * container definition &lt;ContainerName&gt;.mdsl).
 */
public final class McContainerRepository {

	private McContainerRepository() {
	}

	/**
	 * @throws McCallException (McResourceNotFoundException) for an unknown container
	 */
	public static MiContainerPrecursor createContainerPrecursor(final MiContainerName containerName, final MiCallbackHandler callback,
			final MiContainerApiProvider apiProvider) throws McCallException {
		McRecordStore.get(containerName);
		return new McContainerPrecursor(containerName);
	}

	/**
	 * @return the popup containers of the record store (records files of the one field Literal
	 *         without a container definition)
	 */
	public static MiSet<MiContainerName> getContributedPopupContainerNames() {
		return McRecordStore.getPopupContainerNames();
	}

	/**
	 * @return the documents the container produced so far (prints, reports, action outputs),
	 *         oldest first
	 */
	public static List<String> getOutputs(final MiContainerName containerName) throws McCallException {
		return McRecordStore.get(containerName).getOutputs();
	}
}
