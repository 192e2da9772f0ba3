/*
 * Exposes the single extension point through which MiCouplingServiceFactory implementations are
 * found, declared by the communication plugin with the arguments "server" and "factory".
 */
package com.zalralix.coupling.protocol;

import com.zalralix.equinox.McExtensionPointManager;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

public final class McCouplingServiceFactoryExtensionPoint {

	/**
	 * Id of the plugin that declares the extension point.
	 */
	public static final MiPluginId communicationPluginId = McPluginId.create("com.zalralix.server.communication");
	/**
	 * Created once when the class loads, so every caller of getExtensionPoint shares this
	 * instance.
	 */
	private final static MiExtensionPoint<MiCouplingServiceFactory> extensionPoint =
			McExtensionPointManager.createClassExtensionPoint(
					MiCouplingServiceFactory.class,
					communicationPluginId,
					"server",
					"factory");

	public static MiExtensionPoint<MiCouplingServiceFactory> getExtensionPoint() {
		return extensionPoint;
	}

}
