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
import com.zalralix.coupling.McCouplingService;
import com.zalralix.coupling.MiContextResponse;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.handshake.McMuxRMIConfiguration;
import com.zalralix.coupling.handshake.McTransport;
import com.zalralix.coupling.protocol.stream.McBufferedStreamWrapperFactory;
import com.zalralix.coupling.protocol.stream.McServerSocketFactoryWrapper;
import com.zalralix.coupling.protocol.stream.McZippedStreamWrapperFactory;
import com.zalralix.server.McWebSocketServerSockets;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import muxrmi.RemoteServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Connects McMuxRMICouplingServiceFactory to a Jetty 8 websocket endpoint on 127.0.0.1 whose
 * connections the Mux-RMI server side serves, with compression and buffering on both ends.
 */
class McMuxRMICouplingServiceFactoryTest {

	private static final String ENDPOINT = "/muxrmi/1";
	private static final int MAX_UNCONSUMED_BYTES = 4096;
	private static final int INPUT_BUFFER_SIZE = 1024;
	private static final int OUTPUT_BUFFER_SIZE = 2048;

	private final McMuxRMICouplingServiceFactory factory = new McMuxRMICouplingServiceFactory();
	private final List<Socket> accepted = new CopyOnWriteArrayList<>();
	private volatile MiCouplingService served = new McCouplingService();
	private Server jetty;
	private SelectChannelConnector connector;
	private ServerSocket serverSocket;

	@BeforeEach
	void startServer() throws Exception {
		this.jetty = new Server();
		this.connector = new SelectChannelConnector();
		this.connector.setHost("127.0.0.1");
		this.connector.setPort(0);
		this.jetty.addConnector(this.connector);
		final McWebSocketServerSockets sockets = new McWebSocketServerSockets(ENDPOINT, MAX_UNCONSUMED_BYTES);
		this.jetty.setHandler(sockets.getHandler());
		this.jetty.start();
		this.serverSocket = McServerSocketFactoryWrapper.create(sockets, List.of(McZippedStreamWrapperFactory.getInstance(),
				McBufferedStreamWrapperFactory.buffering().withInputBufferSize(INPUT_BUFFER_SIZE).withOutputBufferSize(OUTPUT_BUFFER_SIZE).build()))
				.createServerSocket();
		final Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					final Socket socket = this.serverSocket.accept();
					this.accepted.add(socket);
					new RemoteServer(socket, this.served, getClass().getClassLoader()).start();
				}
			} catch (final IOException e) {
				// server socket closed
			}
		}, "test-acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	@AfterEach
	void stopServer() throws Exception {
		this.factory.disposeAllServices();
		this.serverSocket.close();
		this.jetty.stop();
	}

	private MiCouplingService connect() throws IOException {
		return this.factory.createServiceForClient("127.0.0.1", this.connector.getLocalPort(), new McHandshakeResponse(handshake(), new ArrayList<>()));
	}

	/**
	 * A muxrmi handshake naming the websocket endpoint relative to the server, compression on.
	 */
	private static McHandshake handshake() {
		final McMuxRMIConfiguration.KeepAlive keepAlive = new McMuxRMIConfiguration.KeepAlive.Builder()
				.interval(30).sendMargin(5).recvMargin(5).pollInterval(1).idleLifetime(600).build();
		final McMuxRMIConfiguration.Socket socket = new McMuxRMIConfiguration.Socket.Builder().soTimeout(5).soLinger(0).tcpNoDelay(true).build();
		return new McHandshake.Builder().muxrmi(new McMuxRMIConfiguration(new McTransport.WebSockets(URI.create(ENDPOINT), MAX_UNCONSUMED_BYTES),
				false, true, INPUT_BUFFER_SIZE, OUTPUT_BUFFER_SIZE, keepAlive, socket)).build();
	}

	@Test
	void servesCouplingServiceAndCallsBackTheClient() throws Exception {
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		final MiCouplingService service = connect();

		assertEquals("value", service.echo("value"));
		final MiClientContext context = service.createContext();
		final AnsweringHandler handler = new AnsweringHandler();
		final MiContextResponse<String> response = service.executeRequest(new AskingRequest(), context, handler);
		assertEquals("answer to colour? (server)", response.getResult());
		assertEquals(List.of("colour?"), handler.questions);

		this.factory.disposeAllServices();
		assertThrows(RemoteException.class, () -> service.echo("gone"));
		final String serverPool = ((QueuedThreadPool) this.jetty.getThreadPool()).getName() + "-";
		List<String> clientThreads = List.of();
		for (int i = 0; i < 50; i++) {
			clientThreads = Thread.getAllStackTraces().keySet().stream()
					.filter(thread -> !before.contains(thread) && thread.isAlive())
					.map(Thread::getName)
					.filter(name -> name.startsWith("muxrmi-client") || name.startsWith("qtp") && !name.startsWith(serverPool))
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
		connect();
		this.factory.disposeAllServices();
		assertEquals("again", connect().echo("again"));
	}

	@Test
	void declaredCallExceptionArrivesAsThatException() throws Exception {
		this.served = new McCouplingService() {
			@Override
			public void disposeContext(final MiClientContext context) throws McCallException {
				throw new McCallException("context still in use");
			}
		};
		final MiCouplingService service = connect();
		final MiClientContext context = service.createContext();
		final McCallException e = assertThrows(McCallException.class, () -> service.disposeContext(context));
		assertEquals("context still in use", e.getMessage());
	}

	@Test
	void messageLargerThanWebsocketFrameLimitCrosses() throws Exception {
		// Random bytes do not compress, so the message stays far above Jetty's 8 KiB frame
		// limit and the unconsumed-bytes bound.
		final byte[] data = new byte[64 * 1024];
		new Random(7).nextBytes(data);
		assertArrayEquals(data, connect().echo(data));
	}

	@Test
	void closedConnectionFailsPendingCall() throws Exception {
		final MiCouplingService service = connect();
		final MiClientContext context = service.createContext();
		final Thread closer = new Thread(() -> {
			try {
				if (WaitingRequest.STARTED.await(10, TimeUnit.SECONDS)) {
					this.accepted.get(0).close();
				}
			} catch (final Exception e) {
				// the call then waits for the request's release
			}
		});
		closer.start();
		try {
			assertThrows(RemoteException.class, () -> service.executeRequest(new WaitingRequest(), context, null));
		} finally {
			WaitingRequest.RELEASE.countDown();
		}
	}

	@Test
	void handshakeWithoutMuxRmiSectionFailsWithAssertion() {
		final McHandshakeResponse noMuxRmi = new McHandshakeResponse(new McHandshake.Builder().build(), Collections.emptyList());
		final McError e = assertThrows(McError.class, () -> this.factory.createServiceForClient("127.0.0.1", this.connector.getLocalPort(), noMuxRmi));
		assertTrue(e.getMessage().startsWith("Missing Mux-RMI configuration in handshake"), e.getMessage());
	}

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
			return context.getCallbackHandler().handleCallback(new Question("colour?")).get() + " (server)";
		}
	}

	/**
	 * Runs on the server until released.
	 */
	private static final class WaitingRequest implements MiClientRequest<String> {
		private static final long serialVersionUID = 1L;
		static final CountDownLatch STARTED = new CountDownLatch(1);
		static final CountDownLatch RELEASE = new CountDownLatch(1);

		@Override
		public String execute(final MiClientContext context) throws Exception {
			STARTED.countDown();
			RELEASE.await(10, TimeUnit.SECONDS);
			return "released";
		}
	}

	private static final class AnsweringHandler implements MiCallbackHandler {
		final List<String> questions = new CopyOnWriteArrayList<>();

		@Override
		@SuppressWarnings("unchecked")
		public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> method) {
			final String question = ((Question) method).text;
			this.questions.add(question);
			return (MiOpt<T>) McOpt.opt("answer to " + question);
		}
	}
}
