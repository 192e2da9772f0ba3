/*
 * Builds JSSE socket factories from in-memory JKS key store bytes. Each public method creates a
 * freshly drawn SecureRandom and a new SSLContext for the protocol returned by
 * McSecureSocketUtil.getDefaultSecureSocketProtocol. The proxy client relies on provider-default
 * trust, the plain client trusts the certificates in the given store, and the server takes its
 * private keys from that store. Server factories are wrapped so every socket they create has its
 * enabled protocols and cipher suites set from the configured options, and the class is a static
 * utility with no instances.
 */
package com.zalralix.coupling.protocol.security;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McSecureSocketFactory {

	private static final Logger logger = LoggerFactory.getLogger(McSecureSocketFactory.class);

	/**
	 * Key store bytes passed to setupKeyStore must be in Java KeyStore format; any other format
	 * fails in KeyStore.load.
	 */
	private static final String KEYSTORE_TYPE = "JKS";
	/**
	 * Opens the trust store given to createSSLClientSocketFactory.
	 */
	private static final String CS_PUBLIC_KEYSTORE_PASSWORD = "<public-keystore-password>";
	/**
	 * Opens the server key store and also recovers its private key entries, so both must use this
	 * one password.
	 */
	private static final String CS_PRIVATE_KEYSTORE_PASSWORD = "<private-keystore-password>";

	private McSecureSocketFactory() {
		// Does not allow instantiation
	}

	/**
	 * Returns SSL SocketFactory i.e. a factory for creating SSL Socket, using the default trust managers.
	 * 
	 * @return SSL SocketFactory
	 */
	public static SSLSocketFactory createProxySSLClientSocketFactory() throws GeneralSecurityException {
		final SecureRandom secureRandom = getSecureRandomNumberGenerator();

		// SSL is getting a new SSL Context
		final SSLContext sslContext = SSLContext.getInstance(McSecureSocketUtil.getDefaultSecureSocketProtocol());

		// Null key and trust managers make JSSE search the installed providers for their default
		// factories for both.
		sslContext.init(null, null, secureRandom);

		return sslContext.getSocketFactory();
	}

	/**
	 * Returns SSL SocketFactory i.e. a factory for creating SSL Socket, trusting the certificates in the given key store.
	 * 
	 * @return SSL SocketFactory
	 */
	public static SSLSocketFactory createSSLClientSocketFactory(final byte[] keyStore) throws GeneralSecurityException, IOException {
		final SecureRandom secureRandom = getSecureRandomNumberGenerator();

		// SSL is getting a new SSL Context
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

		// Trust decisions rest only on the certificates in the supplied store; the platform
		// default trust store is not added.
		tmf.init(setupKeyStore(keyStore, CS_PUBLIC_KEYSTORE_PASSWORD));

		final SSLContext sslContext = SSLContext.getInstance(McSecureSocketUtil.getDefaultSecureSocketProtocol());

		// Key managers are left to provider defaults, while trust comes only from the supplied
		// store.
		sslContext.init(null, tmf.getTrustManagers(), secureRandom);

		return sslContext.getSocketFactory();
	}

	/**
	 * Returns SSL ServerSocketFactory i.e. a factory for creating SSL ServerSocket
	 * 
	 * @return SSL ServerSocketFactory
	 */
	public static SSLServerSocketFactory createSSLServerSocketFactory(final byte[] keyStore, final MiOpt<String> secureSocketProtocol, final MiList<String> secureSocketCiphers) throws GeneralSecurityException, IOException {
		final SecureRandom secureRandom = getSecureRandomNumberGenerator();

		// SSL is getting a new SSL Context
		final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

		// A wrong password fails here with an IOException or GeneralSecurityException before any
		// context is created.
		kmf.init(setupKeyStore(keyStore, CS_PRIVATE_KEYSTORE_PASSWORD), CS_PRIVATE_KEYSTORE_PASSWORD.toCharArray());

		final SSLContext sslContext = SSLContext.getInstance(McSecureSocketUtil.getDefaultSecureSocketProtocol());

		// Trust managers are left to provider defaults; the server's identity comes from the
		// store's keys.
		sslContext.init(kmf.getKeyManagers(), null, secureRandom);

		// The wrapper is what applies the configured protocol and cipher restrictions to each
		// server socket.
		return new CustomSSLServerSocketFactory(sslContext.getServerSocketFactory(), secureSocketProtocol, secureSocketCiphers);
	}

	/** Creates a new SecureRandom */
	private static SecureRandom getSecureRandomNumberGenerator() {
		final SecureRandom secureRandom = new SecureRandom();
		// draw once so the generator is seeded before use
		secureRandom.nextInt();
		return secureRandom;
	}

	/**
	 * Reads the whole byte array as one key store; corrupt data or a wrong password makes load
	 * throw, so nothing is returned.
	 */
	private static KeyStore setupKeyStore(final byte[] keyStoreContents, final String password) throws GeneralSecurityException, IOException {
		final KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
		final InputStream keyStoreStream = new ByteArrayInputStream(keyStoreContents);
		keyStore.load(keyStoreStream, password.toCharArray());
		return keyStore;
	}

	/**
	 * Decorates a JSSE server socket factory: creation is delegated unchanged, then each socket's
	 * enabled protocols and ciphers are overridden.
	 */
	private static class CustomSSLServerSocketFactory extends SSLServerSocketFactory {

		/**
		 * Created by the SSLContext built in createSSLServerSocketFactory; all socket creation is
		 * delegated to it.
		 */
		private final SSLServerSocketFactory internalSSLServerSocketFactory;
		/**
		 * Optional protocol setting, resolved through McSecureSocketUtil for each new socket.
		 */
		private final MiOpt<String> secureSocketProtocol;
		/**
		 * Cipher settings, used both for new sockets and for the reported cipher suites.
		 */
		private final MiList<String> secureSocketCiphers;

		public CustomSSLServerSocketFactory(final SSLServerSocketFactory internalSSLServerSocketFactory, final MiOpt<String> secureSocketProtocol,
				final MiList<String> secureSocketCiphers) {
			this.internalSSLServerSocketFactory = internalSSLServerSocketFactory;
			this.secureSocketProtocol = secureSocketProtocol;
			this.secureSocketCiphers = secureSocketCiphers;
		}

		/**
		 * All four creation overloads delegate and then customize, so any new overload must do the
		 * same to keep the restrictions.
		 */
		@Override
		public ServerSocket createServerSocket() throws IOException {
			final ServerSocket serverSocket = this.internalSSLServerSocketFactory.createServerSocket();
			return customizeSecureSocket(serverSocket);
		}

		@Override
		public ServerSocket createServerSocket(final int port) throws IOException {
			final ServerSocket serverSocket = this.internalSSLServerSocketFactory.createServerSocket(port);
			return customizeSecureSocket(serverSocket);
		}

		@Override
		public ServerSocket createServerSocket(final int port, final int backlog) throws IOException {
			final ServerSocket serverSocket = this.internalSSLServerSocketFactory.createServerSocket(port, backlog);
			return customizeSecureSocket(serverSocket);
		}

		@Override
		public ServerSocket createServerSocket(final int port, final int backlog, final InetAddress localAddress) throws IOException {
			final ServerSocket serverSocket = this.internalSSLServerSocketFactory.createServerSocket(port, backlog, localAddress);
			return customizeSecureSocket(serverSocket);
		}

		@Override
		public String[] getDefaultCipherSuites() {
			// Reports the configured cipher list as resolved by McSecureSocketUtil instead of the
			// context's own defaults.
			return McSecureSocketUtil.getSecureSocketCiphers(this.secureSocketCiphers);
		}

		@Override
		public String[] getSupportedCipherSuites() {
			// Supported suites are reported as the same configured list.
			return McSecureSocketUtil.getSecureSocketCiphers(this.secureSocketCiphers);
		}

		private ServerSocket customizeSecureSocket(final ServerSocket serverSocket) {
			// Any socket that is not an SSLServerSocket is returned as created, without changes.
			if (serverSocket instanceof SSLServerSocket) {

				// Both lists are resolved again for each socket from the stored options.
				final String[] secureSocketProtocolToUse = McSecureSocketUtil.getSecureSocketProtocol(this.secureSocketProtocol);
				final String[] secureSocketCiphersToUse = McSecureSocketUtil.getSecureSocketCiphers(this.secureSocketCiphers);

				((SSLServerSocket)serverSocket).setEnabledProtocols(secureSocketProtocolToUse);
				((SSLServerSocket)serverSocket).setEnabledCipherSuites(secureSocketCiphersToUse);

				// The guard avoids building the message when debug output is off.
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("Server secure socket using ").append(Arrays.toString(secureSocketProtocolToUse)).append(" protocol with ")
							.append(Arrays.toString(secureSocketCiphersToUse)).append(" cipher(s)").toString());
				}
			}

			return serverSocket;
		}

	}

}
