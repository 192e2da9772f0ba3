package org.eclipse.core.runtime;

import java.util.Locale;

/**
 * Stand-in for the Eclipse runtime's Platform class: the served org.eclipse.core.runtime jar answers
 * only inside a running Eclipse/OSGi platform. This one gives the operating system, windowing system
 * and architecture in Eclipse's names from the JVM's os.name/os.arch, and an adapter manager without
 * adapter factories (no plug-ins contribute any outside the platform).
 */
public final class Platform {

	/**
	 * With no adapter factories, an object adapts only to a type it already is.
	 */
	private enum McAdapterManager implements IAdapterManager {
		INSTANCE;

		@Override
		public <T> T getAdapter(final Object adaptable, final Class<T> adapterType) {
			return adapterType.isInstance(adaptable) ? adapterType.cast(adaptable) : null;
		}
	}

	private Platform() {
	}

	public static IAdapterManager getAdapterManager() {
		return McAdapterManager.INSTANCE;
	}

	/**
	 * @return win32, macosx, linux, or the lower-case os.name of any other system
	 */
	public static String getOS() {
		final String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (os.startsWith("windows")) {
			return "win32";
		}
		if (os.startsWith("mac")) {
			return "macosx";
		}
		if (os.startsWith("linux")) {
			return "linux";
		}
		return os;
	}

	/**
	 * @return win32, cocoa or gtk, after the operating system
	 */
	public static String getWS() {
		switch (getOS()) {
			case "win32":
				return "win32";
			case "macosx":
				return "cocoa";
			default:
				return "gtk";
		}
	}

	/**
	 * @return x86_64 for amd64, else os.arch (x86_64, aarch64)
	 */
	public static String getOSArch() {
		final String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
		return "amd64".equals(arch) ? "x86_64" : arch;
	}
}
