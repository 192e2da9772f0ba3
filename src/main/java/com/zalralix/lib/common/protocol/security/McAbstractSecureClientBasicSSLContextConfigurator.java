package com.zalralix.lib.common.protocol.security;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Base of the client SSL context configurators: initialises a context with the platform's key and
 * trust managers and the subclass's random source, after checking that the platform supports at
 * least one of the subclass's HTTPS protocols (a comma-separated list).
 */
public abstract class McAbstractSecureClientBasicSSLContextConfigurator {

	/**
	 * @return the given context, initialised
	 * @throws NoSuchAlgorithmException if none of getHTTPSProtocols() is supported
	 */
	public SSLContext configureSSLContext(final SSLContext sslContext) throws GeneralSecurityException {
		// Initialised first, because the protocol check below reads the supported parameters from
		// the context. Null key and trust managers select the platform defaults, and a null random
		// source selects the default one.
		sslContext.init(null, null, getSecureRandomNumberGenerator());

		final String protocols = getHTTPSProtocols();
		// Protocol names are matched exactly and case-sensitively, e.g. "TLSv1.2".
		final List<String> supported = Arrays.asList(sslContext.getSupportedSSLParameters().getProtocols());
		// Each entry is trimmed, so "TLSv1.3, TLSv1.2" checks both. The first supported entry ends
		// the check, and nothing is enabled or restricted on the context.
		for (final String protocol : protocols.split(",")) {
			if (supported.contains(protocol.trim())) {
				return sslContext;
			}
		}
		throw new NoSuchAlgorithmException("None of the HTTPS protocols '" + protocols + "' is supported; supported: " + supported);
	}

	public abstract SSLSocket configureSSLSocket(SSLSocket sslSocket);

	/**
	 * A comma-separated list of names as the platform spells them.
	 */
	protected abstract String getHTTPSProtocols();

	protected String getSSLContextAlgorithm() {
		return "TLS";
	}

	protected abstract SecureRandom getSecureRandomNumberGenerator();
}
