package muxrmi;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.concurrent.atomic.AtomicInteger;

import muxrmi.io.CommunicationChannel;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: the client
 * end of one RMI connection. connect opens the channel, checks that the server's object is of the
 * asked interface and returns a proxy whose calls run on the server; Remote arguments are served
 * back over the same connection while a call waits.
 */
public final class RemoteClient {

	/**
	 * Client settings. Keep-alive, idle lifetime and statistics are accepted and ignored: the
	 * connection lives until close.
	 */
	public static final class Settings {
		public final AtomicInteger idleLifetime = new AtomicInteger();

		public Settings(final KeepAlive.Settings keepAlive, final StatisticsProvider statistics) {
		}
	}

	private final CommunicationChannel.Factory channelFactory;
	private Connection connection;

	public RemoteClient(final CommunicationChannel.Factory channelFactory, final Settings settings) {
		this.channelFactory = channelFactory;
	}

	/**
	 * Connects and returns a proxy of the server's object.
	 */
	public synchronized <T> T connect(final Class<T> type) throws IOException {
		final Connection newConnection = new Connection("muxrmi-client", null);
		newConnection.open(this.channelFactory);
		newConnection.start();
		this.connection = newConnection;
		try {
			this.connection.call(Connection.ROOT, Connection.CONNECT, new Object[] { type.getName() });
		} catch (final IOException | RuntimeException | Error e) {
			close();
			throw e;
		} catch (final Throwable t) {
			close();
			throw new RemoteException("Could not connect to " + this.channelFactory, t instanceof Exception ? (Exception) t : new Exception(t));
		}
		return this.connection.proxy(type);
	}

	/**
	 * Closes the connection; calls still waiting fail with a RemoteException.
	 */
	public synchronized void close() {
		if (this.connection != null) {
			this.connection.close(null);
			this.connection = null;
		}
	}

	@Override
	public String toString() {
		return "RemoteClient [" + this.channelFactory + "]";
	}
}
