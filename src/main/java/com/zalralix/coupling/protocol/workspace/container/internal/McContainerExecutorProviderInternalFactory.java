/*
 * Holds one McContainerExecutorFactory, created when the class is initialized. It hands out that
 * factory directly and also offers a shortcut that builds a provider for a container.
 */
package com.zalralix.coupling.protocol.workspace.container.internal;

import com.zalralix.api.container.internal.MiContainerExecutorFactory;
import com.zalralix.api.container.internal.MiContainerExecutorInternal;
import com.zalralix.api.container.launcher.MiContainer;
import com.zalralix.coupling.protocol.workspace.container.McContainerExecutorFactory;

public class McContainerExecutorProviderInternalFactory {

	private static final McContainerExecutorFactory INSTANCE = new McContainerExecutorFactory();

	/**
	 * Returns the same instance on every call and never builds a new factory.
	 */
	public static MiContainerExecutorFactory createFactory() { return INSTANCE; }

	public static MiContainerExecutorInternal.MiProviderInternal create(MiContainer container) {
		return createFactory().createProvider(container);
	}

}
