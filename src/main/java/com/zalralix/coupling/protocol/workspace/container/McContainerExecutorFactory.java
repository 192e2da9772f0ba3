/*
 * Builds internal executor providers by wrapping each given container in a new
 * McContainerExecutorProvider. The factory has no fields, so one instance can be shared.
 */
package com.zalralix.coupling.protocol.workspace.container;

import com.zalralix.api.container.internal.MiContainerExecutorFactory;
import com.zalralix.api.container.internal.MiContainerExecutorInternal;
import com.zalralix.api.container.launcher.MiContainer;

public class McContainerExecutorFactory implements MiContainerExecutorFactory {

	public McContainerExecutorFactory() {}

	/**
	 * Every call creates a fresh provider, and nothing is cached per container.
	 */
	@Override
	public MiContainerExecutorInternal.MiProviderInternal createProvider(MiContainer container) { return new McContainerExecutorProvider(container); }

}
