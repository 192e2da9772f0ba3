package com.zalralix.server;

import com.zalralix.jetty.websockets.common.McWebSocketSocketFactory.McWebSocketSocket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ServerSocketFactory;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

/**
 * Stand-in for the application server's websocket endpoint: a Jetty 8 WebSocketHandler (see
 * {@link #getHandler()}) upgrades requests for one path, and each opened websocket connection
 * becomes a socket that accept() of {@link #createServerSocket()} returns. Wrap this factory with
 * McServerSocketFactoryWrapper to give the accepted sockets the handshake's stream wrappers.
 * Requests that are no websocket upgrade go to the handler the WebSocketHandler wraps.
 */
public final class McWebSocketServerSockets extends ServerSocketFactory {

	/** Queued by close to wake accept. */
	private static final Object CLOSED = new Object();

	private final String path;
	private final int maxUnconsumedBytes;
	private final BlockingQueue<Object> opened = new LinkedBlockingQueue<>();
	private volatile boolean closed;
	private final WebSocketHandler handler = new WebSocketHandler() {
		@Override
		public WebSocket doWebSocketConnect(final HttpServletRequest request, final String protocol) {
			return McWebSocketServerSockets.this.path.equals(request.getRequestURI()) ? newSocket() : null;
		}
	};

	/**
	 * @param path the request path of the websocket endpoint, e.g. "/muxrmi"
	 */
	public McWebSocketServerSockets(final String path, final int maxUnconsumedBytes) {
		this.path = path;
		this.maxUnconsumedBytes = maxUnconsumedBytes;
		// As on the client, an idle coupling connection is never closed for inactivity.
		this.handler.getWebSocketFactory().setMaxIdleTime(0);
	}

	public WebSocketHandler getHandler() {
		return this.handler;
	}

	private McWebSocketSocket newSocket() {
		return new McWebSocketSocket(this.maxUnconsumedBytes) {
			@Override
			public void onOpen(final WebSocket.Connection connection) {
				super.onOpen(connection);
				if (McWebSocketServerSockets.this.closed) {
					close();
				} else {
					McWebSocketServerSockets.this.opened.add(this);
				}
			}
		};
	}

	/**
	 * Returns a server socket whose accept() waits for the next opened websocket connection; its
	 * close() stops accepting (connections already accepted stay open).
	 */
	@Override
	public ServerSocket createServerSocket() throws IOException {
		return new ServerSocket() {
			@Override
			public Socket accept() throws IOException {
				try {
					final Object next = McWebSocketServerSockets.this.opened.take();
					if (next == CLOSED) {
						McWebSocketServerSockets.this.opened.add(CLOSED);
						throw new SocketException("Socket is closed");
					}
					return (Socket) next;
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new InterruptedIOException("Interrupted while accepting");
				}
			}

			@Override
			public void close() {
				McWebSocketServerSockets.this.closed = true;
				McWebSocketServerSockets.this.opened.add(CLOSED);
			}
		};
	}

	@Override
	public ServerSocket createServerSocket(final int port) throws IOException {
		throw new SocketException("The websocket endpoint listens on Jetty's port: use createServerSocket()");
	}

	@Override
	public ServerSocket createServerSocket(final int port, final int backlog) throws IOException {
		return createServerSocket(port);
	}

	@Override
	public ServerSocket createServerSocket(final int port, final int backlog, final InetAddress ifAddress) throws IOException {
		return createServerSocket(port);
	}
}
