package com.zalralix.api.container.launcher.internal;

/**
 * Stand-in for the application server's container API provider: the stand-in containers reach
 * their record store directly, so the provider holds nothing and destroying it releases nothing.
 */
public final class McZalralixApiProvider implements MiContainerApiProvider {

	private McZalralixApiProvider() {
	}

	public static MiContainerApiProvider create() {
		return new McZalralixApiProvider();
	}

	@Override
	public void destroyProvider() {
		// nothing to release
	}
}
