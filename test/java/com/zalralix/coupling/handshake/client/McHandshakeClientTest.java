/*
 * Tests McHandshakeClient against a local JDK HttpServer whose single handler returns the status
 * and body set by respond. Each test sets the response, has a new client fetch the handshake, and
 * checks either the parsed handshake or the error. A server started before each test and stopped
 * after it keeps the tests independent.
 */
package com.zalralix.coupling.handshake.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.zalralix.api.version.McVersion;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeWriter;
import com.zalralix.coupling.handshake.McP2Configuration;
import com.zalralix.coupling.handshake.McVersionConfiguration;
import com.zalralix.util.errorhandling.McError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class McHandshakeClientTest {

	private HttpServer server;
	/**
	 * Both fields are volatile because the test thread sets them while the server's own thread
	 * reads them in the handler.
	 */
	private volatile int status;
	private volatile byte[] body;

	@BeforeEach
	void startServer() throws IOException {
		// Port 0 lets the system pick a free loopback port, which client() reads back from
		// getAddress.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/handshake/1/", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			// -1 tells HttpServer there is no response body. An empty body therefore ends the
			// response instead of switching to chunked encoding, which a length of 0 would
			// request.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	private McHandshakeClient client() {
		// Connects to the port the server was actually bound to.
		return new McHandshakeClient("127.0.0.1", server.getAddress().getPort(), false);
	}

	/**
	 * Must run before the request, since the handler reads the fields only when a request arrives.
	 */
	private void respond(final int newStatus, final String newBody) {
		status = newStatus;
		body = newBody.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void handshakeIsFetched() throws Exception {
		final McHandshake handshake = new McHandshake.Builder()
				.p2(new McP2Configuration.Builder().setUpdateSites(List.of(URI.create("http://127.0.0.1/sites/")))
						.setNonVersionedUpdateSitePrefixes(List.of("Kern\u00e4")).build())
				.version(new McVersionConfiguration.McBuilder(McVersion.McBuilder.parse("3.0")).build())
				.build();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new McHandshakeWriter(handshake).writeHandshake(out);
		respond(200, out.toString(StandardCharsets.UTF_8));

		assertEquals(handshake, client().receiveHandshake());
	}

	@Test
	void status400ExplainsTheLikelyCause() {
		respond(400, "");

		final IOException error = assertThrows(IOException.class, () -> client().receiveHandshake());

		final String sep = System.lineSeparator();
		// The expected message for 400 is a line separator, the failure text with the status, the
		// list of likely causes, one "- " cause line, a blank line and the contact advice.
		assertEquals(sep + McClientText.failedToRetrieveHandshake(400) + sep + McClientText.possibleHandshakeRetrieveProblems() + sep + "- "
				+ McClientText.sentHTTPToHTTPS() + sep + sep + McClientText.contactSystemAdministrator(), error.getMessage());
	}

	@Test
	void otherStatusGivesOnlyTheLineBreak() {
		respond(404, "not here");

		// Statuses without a known cause give an IOException whose message is only the line
		// separator.
		assertEquals(System.lineSeparator(), assertThrows(IOException.class, () -> client().receiveHandshake()).getMessage());
	}

	@Test
	void unreadableBodyIsAnErrorNotAnIOException() {
		respond(200, "{\"p2\": ");

		// A 200 response with a truncated body fails in parsing, so the reader's McError passes
		// through rather than an IOException.
		assertThrows(McError.class, () -> client().receiveHandshake());
	}

	@Test
	void unreachableServerIsAnIOException() throws IOException {
		// Binds a socket to get a free port and closes it at once, so nothing listens there when
		// the client connects.
		final int closedPort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}

		assertThrows(IOException.class, new McHandshakeClient("127.0.0.1", closedPort, false)::receiveHandshake);
	}
}
