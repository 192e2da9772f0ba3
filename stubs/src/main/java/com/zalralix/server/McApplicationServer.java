package com.zalralix.server;

import com.zalralix.coupling.McCouplingService;
import com.zalralix.coupling.client.McClientCoupling;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeWriter;
import com.zalralix.coupling.handshake.McMuxRMIConfiguration;
import com.zalralix.coupling.handshake.McTransport;
import com.zalralix.coupling.protocol.stream.McBufferedStreamWrapperFactory;
import com.zalralix.coupling.protocol.stream.McServerSocketFactoryWrapper;
import com.zalralix.coupling.protocol.stream.McZippedStreamWrapperFactory;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import muxrmi.RemoteServer;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.nio.SelectChannelConnector;

/**
 * Stand-in for the application server that loads the coupling: a Jetty 8 server on 127.0.0.1
 * that answers GET /handshake/1/ with the handshake and serves each websocket connection of the
 * handshake's Mux-RMI endpoint with one McCouplingService. Arguments: port (0 = a free one) and
 * optionally the sample folder.
 */
public final class McApplicationServer {

	private static final String HANDSHAKE_PATH = "/handshake/1/";
	private static final String MUXRMI_PATH = "/muxrmi/1";
	private static final int MAX_UNCONSUMED_BYTES = 64 * 1024;
	private static final int BUFFER_SIZE = 8 * 1024;

	private final Server jetty = new Server();
	private final SelectChannelConnector connector = new SelectChannelConnector();
	private ServerSocket serverSocket;

	public McApplicationServer(final int port) {
		this.connector.setHost("127.0.0.1");
		this.connector.setPort(port);
		this.jetty.addConnector(this.connector);
	}

	/**
	 * The handshake's Mux-RMI section: the websocket endpoint, relative to this server, with
	 * compression and buffering.
	 */
	private static McMuxRMIConfiguration configuration() {
		final McMuxRMIConfiguration.KeepAlive keepAlive = new McMuxRMIConfiguration.KeepAlive.Builder()
				.interval(30).sendMargin(5).recvMargin(5).pollInterval(1).idleLifetime(600).build();
		final McMuxRMIConfiguration.Socket socket = new McMuxRMIConfiguration.Socket.Builder().soTimeout(30).soLinger(0).tcpNoDelay(true).build();
		return new McMuxRMIConfiguration(new McTransport.WebSockets(URI.create(MUXRMI_PATH), MAX_UNCONSUMED_BYTES), false, true, BUFFER_SIZE,
				BUFFER_SIZE, keepAlive, socket);
	}

	/**
	 * Starts Jetty and the loop that hands each accepted websocket connection, with the
	 * handshake's stream wrappers, to the Mux-RMI server side; returns once the server listens.
	 */
	public void start() throws Exception {
		McClientCoupling.set(new McClientCoupling(true));
		final McWebSocketServerSockets sockets = new McWebSocketServerSockets(MUXRMI_PATH, MAX_UNCONSUMED_BYTES);
		sockets.getHandler().setHandler(new HandshakeHandler(new McHandshakeWriter(new McHandshake.Builder().muxrmi(configuration()).build())));
		this.jetty.setHandler(sockets.getHandler());
		this.jetty.start();
		this.serverSocket = McServerSocketFactoryWrapper.create(sockets, List.of(McZippedStreamWrapperFactory.getInstance(),
				McBufferedStreamWrapperFactory.buffering().withInputBufferSize(BUFFER_SIZE).withOutputBufferSize(BUFFER_SIZE).build())).createServerSocket();
		final Thread acceptor = new Thread(this::accept, "muxrmi-acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept() {
		try {
			while (true) {
				final Socket socket = this.serverSocket.accept();
				new RemoteServer(socket, new McCouplingService(), getClass().getClassLoader()).start();
			}
		} catch (final IOException e) {
			// the server socket was closed by stop
		}
	}

	public int getPort() {
		return this.connector.getLocalPort();
	}

	public void stop() throws Exception {
		this.serverSocket.close();
		this.jetty.stop();
	}

	/**
	 * Answers GET /handshake/1/ with the handshake writer's content type, length and bytes.
	 */
	private static final class HandshakeHandler extends AbstractHandler {

		private final McHandshakeWriter writer;

		HandshakeHandler(final McHandshakeWriter writer) {
			this.writer = writer;
		}

		@Override
		public void handle(final String target, final Request baseRequest, final HttpServletRequest request, final HttpServletResponse response)
				throws IOException {
			if (!"GET".equals(request.getMethod()) || !HANDSHAKE_PATH.equals(target)) {
				return;
			}
			response.setContentType(this.writer.getHandshakeContentType());
			response.setCharacterEncoding(this.writer.getHandshakeCharacterEncoding());
			response.setContentLength(this.writer.getHandshakeContentLength());
			this.writer.writeHandshake(response.getOutputStream());
			baseRequest.setHandled(true);
		}
	}

	/**
	 * Arguments: port (0 = a free one) and optionally the sample folder (default stubs/sample).
	 */
	public static void main(final String[] args) throws Exception {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: McApplicationServer <port> [<sample folder>]");
			System.exit(2);
		}
		if (args.length == 2) {
			System.setProperty("zalralix.sample.dir", args[1]);
		}
		final McApplicationServer server = new McApplicationServer(Integer.parseInt(args[0]));
		server.start();
		System.out.println("Application server stand-in listening on http://127.0.0.1:" + server.getPort() + " (handshake " + HANDSHAKE_PATH
				+ ", Mux-RMI websocket " + MUXRMI_PATH + ", sample folder " + McSampleData.dir().toAbsolutePath() + ")");
		server.jetty.join();
	}
}
