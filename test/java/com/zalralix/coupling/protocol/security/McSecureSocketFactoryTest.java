/*
 * Checks the TLS socket factories of McSocketFactories and the socket setup of McSecureSocketUtil
 * over real loopback connections. A single @BeforeAll step makes a self-signed RSA key pair with
 * the JDK's keytool, then derives a trust store that holds only its certificate; the tests share
 * both as byte arrays. Each connection test pairs a server socket from tlsServerSocket with
 * serveOnce on another thread, then waits for that task, so a server-side failure also fails the
 * test.
 */
package com.zalralix.coupling.protocol.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.coupling.protocol.stream.McSocketFactories;
import com.zalralix.util.McOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class McSecureSocketFactoryTest {

	/** The passwords McSecureSocketFactory opens the key stores with. */
	private static final String PRIVATE_PASSWORD = "<private-keystore-password>";
	private static final String PUBLIC_PASSWORD = "<public-keystore-password>";

	/**
	 * Static, so JUnit creates the directory once, before createKeyStores runs, and every test
	 * sees the same files.
	 */
	@TempDir
	static Path dir;

	private static byte[] privateKeyStore;
	private static byte[] publicKeyStore;

	@BeforeAll
	static void createKeyStores() throws Exception {
		final Path privatePath = dir.resolve("private.jks");
		// Runs the keytool of the JDK that runs the tests, without prompts, with its error and
		// normal output merged into a log file that readLog shows on failure.
		final Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-noprompt",
				"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2", "-storetype", "JKS",
				"-keystore", privatePath.toString(), "-storepass", PRIVATE_PASSWORD, "-keypass", PRIVATE_PASSWORD).redirectErrorStream(true)
				.redirectOutput(dir.resolve("keytool.log").toFile()).start();
		// The && short-circuits, so exitValue is only asked of a process that has ended; the
		// message supplier reads the log only when the assertion fails.
		assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0, () -> "keytool failed: " + readLog());
		privateKeyStore = Files.readAllBytes(privatePath);

		// Loads the new store back to take out the certificate of the "server" entry, leaving its
		// private key behind.
		final KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = Files.newInputStream(privatePath)) {
			keys.load(in, PRIVATE_PASSWORD.toCharArray());
		}
		final KeyStore trusted = KeyStore.getInstance("JKS");
		// Loading from null creates an empty store; a KeyStore must be loaded before entries can
		// be set on it.
		trusted.load(null, null);
		trusted.setCertificateEntry("server", keys.getCertificate("server"));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes the trust store under the public password, which the client factory is expected
		// to open it with.
		trusted.store(out, PUBLIC_PASSWORD.toCharArray());
		publicKeyStore = out.toByteArray();
	}

	/**
	 * Supplies the keytool output for a failure message, or the IOException text if the log cannot
	 * be read.
	 */
	private static String readLog() {
		try {
			return Files.readString(dir.resolve("keytool.log"));
		}
		catch (final IOException e) {
			return e.toString();
		}
	}

	/** Accepts one connection and answers each byte with its successor. */
	private static CompletableFuture<Void> serveOnce(final ServerSocket serverSocket) {
		return CompletableFuture.runAsync(() -> {
			// Any IOException, from accept, a failed handshake or the reply, is swallowed, so the
			// future completes normally even when the client rejects the server and the later get
			// does not fail.
			try (Socket socket = serverSocket.accept()) {
				// A client that closes without sending makes read return -1, and the reply is then
				// 0.
				final int b = socket.getInputStream().read();
				socket.getOutputStream().write(b + 1);
				socket.getOutputStream().flush();
			}
			catch (final IOException e) {
				// the client gave up the handshake
			}
		});
	}

	private static ServerSocket tlsServerSocket() throws Exception {
		final MiList<String> noCiphers = McTypeSafe.createArrayList();
		// Port 0 lets the system pick a free port, backlog 1 is enough for the single connection,
		// and binding to loopback keeps it local; no protocol and an empty cipher list are passed.
		return McSocketFactories.secureServerSocketFactory(privateKeyStore, McOpt.none(), noCiphers).createServerSocket(0, 1, InetAddress.getLoopbackAddress());
	}

	@Test
	void tlsClientAndServerFactoriesTalk() throws Exception {
		try (ServerSocket serverSocket = tlsServerSocket()) {
			final CompletableFuture<Void> served = serveOnce(serverSocket);
			try (SSLSocket socket = (SSLSocket) McSocketFactories.secureClientSocketFactory(publicKeyStore).createSocket(InetAddress.getLoopbackAddress(),
					serverSocket.getLocalPort())) {
				// Sends 41 and expects 42 back, which shows that data passed through the TLS layer
				// both ways.
				socket.getOutputStream().write(41);
				socket.getOutputStream().flush();

				assertEquals(42, socket.getInputStream().read());
				// No protocol was configured on the server, yet the session must have negotiated
				// TLSv1.2, and its cipher suite must be one the client enables.
				assertEquals("TLSv1.2", socket.getSession().getProtocol());
				assertTrue(Arrays.asList(McSecureSocketUtil.getClientEnabledSecureSocketCipherSuites()).contains(socket.getSession().getCipherSuite()));
			}
			// Waits up to 10 seconds for the server task so it does not outlive the test.
			served.get(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void configuredProtocolAndCiphersAreEnabledOnServerSockets() throws Exception {
		final ServerSocketFactory factory = McSocketFactories.secureServerSocketFactory(privateKeyStore, McOpt.opt("TLSv1.3"),
				McTypeSafe.createArrayList(Arrays.asList("TLS_AES_128_GCM_SHA256")));
		try (SSLServerSocket serverSocket = (SSLServerSocket) factory.createServerSocket(0)) {
			assertArrayEquals(new String[] { "TLSv1.3" }, serverSocket.getEnabledProtocols());
			assertArrayEquals(new String[] { "TLS_AES_128_GCM_SHA256" }, serverSocket.getEnabledCipherSuites());
		}
		// The factory itself must report only the configured suite as supported, not just the
		// sockets it creates.
		assertArrayEquals(new String[] { "TLS_AES_128_GCM_SHA256" }, ((SSLServerSocketFactory) factory).getSupportedCipherSuites());
	}

	@Test
	void defaultTrustStoreRejectsTheSelfSignedServer() throws Exception {
		try (ServerSocket serverSocket = tlsServerSocket()) {
			final CompletableFuture<Void> served = serveOnce(serverSocket);
			try (SSLSocket socket = (SSLSocket) McSocketFactories.secureClientSocketFactory().createSocket(InetAddress.getLoopbackAddress(),
					serverSocket.getLocalPort())) {
				// The default factory's trust store does not hold the self-signed certificate, so
				// the handshake must fail with an IOException.
				assertThrows(IOException.class, socket::startHandshake);
			}
			// The server side swallowed its own handshake failure, so this get completes normally.
			served.get(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void keyStoreWithAnotherPasswordIsRefused() {
		// The private store was written under the private password, and the client factory must
		// refuse it with an IOException while loading it.
		assertThrows(IOException.class, () -> McSocketFactories.secureClientSocketFactory(privateKeyStore));
	}

	@Test
	void clientSocketsGetTheEnabledProtocolsThePlatformSupports() throws Exception {
		// https.protocols is a JVM-wide system property, so its previous value is saved here and
		// put back in the finally block.
		final String previous = System.getProperty("https.protocols");
		try {
			// A blank entry and an unsupported name sit among supported ones; the socket must end
			// up with TLSv1.3 and TLSv1.2 only, in the given order.
			System.setProperty("https.protocols", "TLSv1.3, ,SSLv9,TLSv1.2");
			final SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket();
			assertArrayEquals(new String[] { "TLSv1.3", "TLSv1.2" }, McSecureSocketUtil.configureClientSecureSocket(socket).getEnabledProtocols());

			// With no supported protocol left, configuring the same socket again must throw
			// McError.
			System.setProperty("https.protocols", "SSLv9");
			assertThrows(McError.class, () -> McSecureSocketUtil.configureClientSecureSocket(socket));
		}
		finally {
			if (previous == null) {
				System.clearProperty("https.protocols");
			}
			else {
				System.setProperty("https.protocols", previous);
			}
		}
	}
}
