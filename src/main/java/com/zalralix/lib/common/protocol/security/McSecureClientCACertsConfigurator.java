package com.zalralix.lib.common.protocol.security;

/**
 * Combines the platform's own CA certificates with the JVM's into the trust store the client uses.
 * This project ships no CA certificates of its own, so the JVM's trust store already is the
 * combined one.
 */
public final class McSecureClientCACertsConfigurator {

	/**
	 * Holds only static members.
	 */
	private McSecureClientCACertsConfigurator() {
	}

	/**
	 * Does nothing, so it may be called any number of times.
	 */
	public static void createCombinedCACerts() {
		// the JVM's default trust store stays in use
	}
}
