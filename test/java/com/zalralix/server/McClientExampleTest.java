/*
 * Starts a local application server on port 0 before each test and stops it afterwards, then runs
 * the client example against the port the server actually bound. The example prints into an
 * in-memory buffer, so each test can check both the returned coupling response and the text that
 * was written. The success test follows the response down to the first workspace response, and the
 * failure test checks that the server's login error reaches the caller before anything is printed.
 */
package com.zalralix.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.McCallException;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.workspace.response.McWorkspaceSpecResponse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The client example against the application-server stand-in on a free port: handshake over
 * HTTP, Mux-RMI on websockets, login, one client model request.
 */
class McClientExampleTest {

	/**
	 * Port 0 lets the operating system choose a free port, and getPort() then reports the one that
	 * was bound.
	 */
	private final McApplicationServer server = new McApplicationServer(0);
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	/**
	 * Autoflush and UTF-8 ensure the printed text is already in the buffer and decodes the same
	 * way when it is read back.
	 */
	private final McClientExample example = new McClientExample(new PrintStream(this.output, true, StandardCharsets.UTF_8));

	@BeforeEach
	void startServer() throws Exception {
		this.server.start();
	}

	@AfterEach
	void stopServer() throws Exception {
		this.server.stop();
	}

	@Test
	void logsInAndReceivesMenuEnumerationsAndWorkspaceSpec() throws Exception {
		final MiClientCouplingResponse response = this.example.run("127.0.0.1", this.server.getPort(), "alice", "secret");

		assertTrue(response.isOk());
		// Goes through the first window response, its data and its first workspace response, and
		// expects a workspace spec there.
		final McWorkspaceSpecResponse spec = assertInstanceOf(McWorkspaceSpecResponse.class,
				response.getWindowResponses().iterator().next().getData().get().getWorkspaceResponses().iterator().next().getWorkspaceResponse());
		assertTrue(spec.getPaneSpecResponse(McContainerPaneName.create(McContainerName.create("Customer"), MePaneType.CARD)).isDefined());
		final String printed = this.output.toString(StandardCharsets.UTF_8);
		assertTrue(printed.contains("Logged in as alice\n"), printed);
		assertTrue(printed.contains("Customer orders -> CustomerOrders"), printed);
		assertTrue(printed.contains("Workspace CustomerOrders:\n"), printed);
	}

	@Test
	void wrongPasswordIsTheServersError() {
		final McCallException error = assertThrows(McCallException.class, () -> this.example.run("127.0.0.1", this.server.getPort(), "alice", "wrong"));

		assertTrue(error.getMsg().contains("Wrong user name or password"), error.getMsg());
		// An index of -1 means the login line was never printed, since the failure came before any
		// login output.
		assertEquals(-1, this.output.toString(StandardCharsets.UTF_8).indexOf("Logged in"));
	}
}
