package com.zalralix.equinox;

import com.zalralix.util.eclipse.MiPluginId;

import java.util.ServiceLoader;

/**
 * Stand-in for the Eclipse extension registry of the host platform: a class extension point's
 * contributions are the implementations of its type registered for java.util.ServiceLoader
 * (META-INF/services); plug-in id, element and attribute name the point in the registry and are
 * not needed here.
 */
public final class McExtensionPointManager {

	private McExtensionPointManager() {
	}

	public static <T> MiExtensionPoint<T> createClassExtensionPoint(final Class<T> type, final MiPluginId pluginId, final String element,
			final String attribute) {
		return () -> ServiceLoader.load(type);
	}
}
