/*
 * Runs a real Mux-RMI coupling against McApplicationServer on a system-chosen port. connect
 * fetches the handshake over HTTP from that server and hands it to the factory, which opens the
 * service connection. The tests cover a plain call, a server-to-client callback, a large binary
 * message, exception mapping, and reconnecting after dispose. One test checks that disposing frees
 * the client's threads. The factory is disposed before the server stops in every teardown.
 */
package com.zalralix.coupling.muxrmi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.coupling.MiContextResponse;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.handshake.client.McHandshakeClient;
import com.zalralix.coupling.protocol.McClientContext;
import com.zalralix.server.McApplicationServer;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Connects McMuxRMICouplingServiceFactory to the application-server stand-in, whose websocket
 * connections the Mux-RMI server side serves, with compression and buffering on both ends.
 */
class McMuxRMICouplingServiceFactoryTest {

	/**
	 * Created with port 0; the port actually used is read through getPort.
	 */
	private final McApplicationServer server = new McApplicationServer(0);
	private final McMuxRMICouplingServiceFactory factory = new McMuxRMICouplingServiceFactory();

	@BeforeEach
	void startServer() throws Exception {
		this.server.start();
	}

	@AfterEach
	void stopServer() throws Exception {
		// Disposes client services before the server stops, and also runs after tests that have
		// already disposed them.
		this.factory.disposeAllServices();
		this.server.stop();
	}

	private MiCouplingService connect() throws IOException {
		// The handshake comes from the same host and port as the service, so the factory is given
		// the server's real Mux-RMI section.
		final McHandshake handshake = new McHandshakeClient("127.0.0.1", this.server.getPort(), false).receiveHandshake();
		return this.factory.createServiceForClient("127.0.0.1", this.server.getPort(), new McHandshakeResponse(handshake, new ArrayList<>()));
	}

	@Test
	void servesCouplingServiceAndCallsBackTheClient() throws Exception {
		// Threads existing before connecting are snapshotted, so threads started by the connection
		// can be told apart from the server's own.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Jetty names a pool's threads after the pool; the server's pool has started threads by now.
		final Set<String> oldPools = before.stream().map(Thread::getName).filter(name -> name.startsWith("qtp"))
				.map(name -> name.substring(0, name.indexOf('-') + 1)).collect(Collectors.toSet());
		final MiCouplingService service = connect();

		assertEquals("value", service.echo("value"));
		final MiClientContext context = service.createContext();
		final AnsweringHandler handler = new AnsweringHandler();
		// The request runs on the server, and its callback is answered by this handler on the
		// client side.
		final MiContextResponse<String> response = service.executeRequest(new AskingRequest(), context, handler);
		// The handler answers "answer to colour?", and the server appends " (server)" before
		// returning.
		assertEquals("answer to colour? (server)", response.getResult());
		assertEquals(List.of("colour?"), handler.questions);

		this.factory.disposeAllServices();
		// Once disposed, the service's calls fail with RemoteException.
		assertThrows(RemoteException.class, () -> service.echo("gone"));
		List<String> clientThreads = List.of();
		// Polls up to 50 times, 100 ms apart, so client threads get about five seconds to end
		// before the assertion.
		for (int i = 0; i < 50; i++) {
			clientThreads = Thread.getAllStackTraces().keySet().stream()
					.filter(thread -> !before.contains(thread) && thread.isAlive())
					.map(Thread::getName)
					.filter(name -> name.startsWith("muxrmi-client") || name.startsWith("qtp") && oldPools.stream().noneMatch(name::startsWith))
					.collect(Collectors.toList());
			if (clientThreads.isEmpty()) {
				break;
			}
			Thread.sleep(100);
		}
		assertEquals(List.of(), clientThreads);
	}

	@Test
	void connectsAgainAfterDisposeAllServices() throws Exception {
		// The first service is discarded; only the second connection after dispose has to work.
		connect();
		this.factory.disposeAllServices();
		assertEquals("again", connect().echo("again"));
	}

	@Test
	void declaredCallExceptionArrivesAsThatException() throws Exception {
		final MiMap<Principal, MiKey> loginRules = McTypeSafe.createHashMap();
		loginRules.put(new X500Principal("CN=alice"), McKey.key("NoSuchRule"));
		// The login rules map a principal to a rule key the server does not have. The null
		// argument is passed as is.
		final MiClientContext context = new McClientContext(new Subject(), McEnvironment.UNDEFINED, null, loginRules);
		final MiCouplingService service = connect();
		// The server's logout by a rule it does not know fails with McCallException.
		final McCallException e = assertThrows(McCallException.class, () -> service.disposeContext(context));
		// The message check shows the declared exception arrives with the server's text, not
		// wrapped in another type.
		assertTrue(e.getMessage().startsWith("Logout by rule 'NoSuchRule' failed"), e.getMessage());
	}

	@Test
	void messageLargerThanWebsocketFrameLimitCrosses() throws Exception {
		// Random bytes do not compress, so the message stays far above Jetty's 8 KiB frame
		// limit and the unconsumed-bytes bound.
		final byte[] data = new byte[256 * 1024];
		// The fixed seed makes the random data the same on every run.
		new Random(7).nextBytes(data);
		assertArrayEquals(data, connect().echo(data));
	}

	@Test
	void handshakeWithoutMuxRmiSectionFailsWithAssertion() {
		// A handshake built with no sections, so it has no Mux-RMI configuration.
		final McHandshakeResponse noMuxRmi = new McHandshakeResponse(new McHandshake.Builder().build(), Collections.emptyList());
		final McError e = assertThrows(McError.class, () -> this.factory.createServiceForClient("127.0.0.1", this.server.getPort(), noMuxRmi));
		assertTrue(e.getMessage().startsWith("Missing Mux-RMI configuration in handshake"), e.getMessage());
	}

	/**
	 * The callback sent from server to client. It carries only the question text and is
	 * serializable so it can cross the connection.
	 */
	private static final class Question extends McCallbackMethod<String> {
		private static final long serialVersionUID = 1L;
		private final String text;

		Question(final String text) {
			this.text = text;
		}
	}

	/**
	 * Asks the client's callback handler a question while running on the server.
	 */
	private static final class AskingRequest implements MiClientRequest<String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String execute(final MiClientContext context) throws Exception {
			// Blocks on the handler's answer through get and adds a marker, so the test can see
			// the result went through the server.
			return context.getCallbackHandler().handleCallback(new Question("colour?")).get() + " (server)";
		}
	}

	private static final class AnsweringHandler implements MiCallbackHandler {
		/**
		 * A thread-safe list, so an add from whichever thread delivers the callback is visible to
		 * the test's later read.
		 */
		final List<String> questions = new CopyOnWriteArrayList<>();

		@Override
		@SuppressWarnings("unchecked")
		public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> method) {
			// Assumes every callback is a Question; any other callback type would fail this cast.
			final String question = ((Question) method).text;
			this.questions.add(question);
			return (MiOpt<T>) McOpt.opt("answer to " + question);
		}
	}
}
