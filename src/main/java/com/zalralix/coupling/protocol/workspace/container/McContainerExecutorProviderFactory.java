/*
 * Public static entry point that passes a container to the shared factory in
 * McContainerExecutorProviderInternalFactory and returns the provider it builds as the public
 * MiProvider type.
 */
package com.zalralix.coupling.protocol.workspace.container;

import com.zalralix.api.container.MiContainerExecutor;
import com.zalralix.api.container.launcher.MiContainer;
import com.zalralix.coupling.protocol.workspace.container.internal.McContainerExecutorProviderInternalFactory;

public class McContainerExecutorProviderFactory {

	public static MiContainerExecutor.MiProvider create(MiContainer container) { return McContainerExecutorProviderInternalFactory.createFactory().createProvider(container); }

}
