package muxrmi;

import java.io.IOException;
import java.net.Socket;

import muxrmi.io.ObjectStreamChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: the server
 * end of one RMI connection. It serves one exported object over a connected socket, calling its
 * methods by reflection; Remote arguments from the client arrive as proxies that call back over
 * the same connection.
 */
public final class RemoteServer {

	private static final Logger logger = LoggerFactory.getLogger(RemoteServer.class);

	private final Socket socket;
	private final Connection connection;
	private final ClassLoader classLoader;

	public RemoteServer(final Socket socket, final Object exported, final ClassLoader classLoader) {
		this.socket = socket;
		this.connection = new Connection("muxrmi-server", exported);
		this.classLoader = classLoader;
	}

	/**
	 * Opens the object streams and serves calls on a thread of its own until the connection
	 * closes; returns at once.
	 */
	public void start() {
		final Thread thread = new Thread(() -> {
			try {
				this.connection.open(translator -> new ObjectStreamChannel(this.socket, this.classLoader, translator));
			} catch (final IOException | RuntimeException e) {
				logger.warn("Could not open Mux-RMI connection on {}", this.socket, e);
				try {
					this.socket.close();
				} catch (final IOException closing) {
					logger.debug("Socket did not close cleanly", closing);
				}
				return;
			}
			this.connection.serve();
		}, "muxrmi-server");
		thread.setDaemon(true);
		thread.start();
	}
}
