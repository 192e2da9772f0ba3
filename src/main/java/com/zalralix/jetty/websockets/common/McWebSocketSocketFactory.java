package com.zalralix.jetty.websockets.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.SocketFactory;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketClient;

/**
 * Socket factory whose sockets run over a Jetty 8 websocket: connect opens the websocket named by
 * a {@link McWebSocketAddress}, bytes written go out as binary messages and binary messages
 * received feed the input stream through a buffer of at most maxUnconsumedBytes.
 */
public final class McWebSocketSocketFactory extends SocketFactory {

	/**
	 * Largest binary message sent. Jetty 8 refuses a frame that does not fit its 8 KiB buffer
	 * (frame header included), so writes are split below that.
	 */
	static final int MAX_MESSAGE_BYTES = 8000;

	private final WebSocketClient webSocketClient;
	private final int maxUnconsumedBytes;

	public McWebSocketSocketFactory(final WebSocketClient webSocketClient, final int maxUnconsumedBytes) {
		this.webSocketClient = webSocketClient;
		this.maxUnconsumedBytes = maxUnconsumedBytes;
	}

	/**
	 * Returns an unconnected socket; connect it with a McWebSocketAddress.
	 */
	@Override
	public Socket createSocket() {
		return new McWebSocketSocket(this.webSocketClient, this.maxUnconsumedBytes);
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException {
		// Host and port alone cannot name a websocket, so every host/port variant ends in this
		// exception.
		throw new SocketException("A websocket socket connects to a websocket URI: use createSocket() and connect(McWebSocketAddress)");
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		return createSocket((String) null, port);
	}

	@Override
	public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
		return createSocket(host, port);
	}

	@Override
	public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
		return createSocket((String) null, port);
	}

	@Override
	public String toString() {
		return "McWebSocketSocketFactory [maxUnconsumedBytes=" + this.maxUnconsumedBytes + "]";
	}

	/**
	 * A socket over one websocket connection; it is itself the connection's listener. A client
	 * socket opens the connection on connect; a server end (no client) is handed to Jetty as the
	 * listener of an accepted connection and is connected when Jetty calls onOpen.
	 */
	public static class McWebSocketSocket extends Socket implements WebSocket.OnBinaryMessage {

		/**
		 * Null for a server end, which Jetty connects through onOpen.
		 */
		private final WebSocketClient client;
		/** Received bytes not yet read: a ring of head/count, guarded by itself. */
		private final byte[] unconsumed;
		private int head;
		private int count;
		private boolean closed;
		private boolean ended;
		private volatile WebSocket.Connection connection;
		private volatile McWebSocketAddress address;
		private volatile int soTimeout;
		private final InputStream in = new Input();
		private final OutputStream out = new Output();

		/**
		 * A server end, connected by Jetty through onOpen.
		 */
		public McWebSocketSocket(final int maxUnconsumedBytes) {
			this(null, maxUnconsumedBytes);
		}

		McWebSocketSocket(final WebSocketClient client, final int maxUnconsumedBytes) {
			this.client = client;
			// At least one byte, so the ring arithmetic never takes a modulo by zero. For example,
			// maxUnconsumedBytes 0 gives a one-byte ring.
			this.unconsumed = new byte[Math.max(1, maxUnconsumedBytes)];
		}

		@Override
		public void connect(final SocketAddress endpoint) throws IOException {
			connect(endpoint, 0);
		}

		@Override
		public void connect(final SocketAddress endpoint, final int timeout) throws IOException {
			// Any other SocketAddress fails here with ClassCastException.
			this.address = (McWebSocketAddress) endpoint;
			try {
				// A timeout of zero or less waits without limit.
				onOpen(this.client.open(this.address.getUri(), this, timeout > 0 ? timeout : Long.MAX_VALUE, TimeUnit.MILLISECONDS));
			} catch (final TimeoutException e) {
				throw new SocketTimeoutException("Websocket not opened within " + timeout + " ms: " + this.address);
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("Interrupted while opening websocket " + this.address);
			}
		}

		@Override
		public void onOpen(final WebSocket.Connection newConnection) {
			final boolean closeNow;
			synchronized (this.unconsumed) {
				// Set under the same lock that close uses. Either close sees this connection and
				// closes it, or closed is already true for the check below.
				this.connection = newConnection;
				closeNow = this.closed;
			}
			// A connect that timed out may still open later; such a connection is closed at once.
			if (closeNow) {
				newConnection.close();
			}
		}

		/**
		 * Copies Jetty's buffer into the unconsumed bytes, waiting while they are full. Interrupted,
		 * the rest of the message is lost, so the socket is closed.
		 */
		@Override
		public void onMessage(final byte[] data, final int offset, final int length) {
			synchronized (this.unconsumed) {
				int from = offset;
				int left = length;
				while (left > 0) {
					// Waits while the ring is full. A reader's notifyAll or close wakes it.
					while (this.count == this.unconsumed.length && !this.closed) {
						try {
							this.unconsumed.wait();
						} catch (final InterruptedException e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
					// Reached after close, or after an interrupt with the ring still full.
					if (this.closed || this.count == this.unconsumed.length) {
						break;
					}
					final int tail = (this.head + this.count) % this.unconsumed.length;
					// Copies up to the free space or the array end, whichever comes first. With
					// length 10, head 6 and count 3, tail is 9 and n is at most 1; the next pass
					// then writes from index 0.
					final int n = Math.min(left, Math.min(this.unconsumed.length - this.count, this.unconsumed.length - tail));
					System.arraycopy(data, from, this.unconsumed, tail, n);
					this.count += n;
					from += n;
					left -= n;
					// Wakes readers waiting for data.
					this.unconsumed.notifyAll();
				}
				if (left == 0) {
					return;
				}
			}
			// Reached only when bytes were left over. close is called after the lock is released.
			close();
		}

		@Override
		public void onClose(final int closeCode, final String message) {
			synchronized (this.unconsumed) {
				// ended stops readers only once the ring is empty, so bytes already received can
				// still be read.
				this.ended = true;
				this.unconsumed.notifyAll();
			}
		}

		int read(final byte[] b, final int off, final int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			synchronized (this.unconsumed) {
				// Read once per call, so a timeout set while a read waits applies only to later
				// reads.
				final int timeout = this.soTimeout;
				// One deadline for the whole wait, so a wakeup that finds no data does not restart
				// the timeout.
				final long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeout);
				while (this.count == 0) {
					// Buffered bytes are handed out before end of stream is reported, even after
					// close.
					if (this.closed || this.ended) {
						return -1;
					}
					try {
						if (timeout == 0) {
							this.unconsumed.wait();
						} else {
							final long remaining = deadline - System.nanoTime();
							if (remaining <= 0) {
								throw new SocketTimeoutException("Read timed out");
							}
							TimeUnit.NANOSECONDS.timedWait(this.unconsumed, remaining);
						}
					} catch (final InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("Interrupted while reading");
					}
				}
				// Stops at the array end, so a wrapped ring takes two reads. With length 10, head
				// 8 and count 5, the first read returns at most 2 and the next starts at index 0.
				final int n = Math.min(len, Math.min(this.count, this.unconsumed.length - this.head));
				System.arraycopy(this.unconsumed, this.head, b, off, n);
				this.head = (this.head + n) % this.unconsumed.length;
				this.count -= n;
				// Frees space for an onMessage waiting on a full ring.
				this.unconsumed.notifyAll();
				return n;
			}
		}

		void write(final byte[] b, final int off, final int len) throws IOException {
			// Read once, so the check and the sends below use the same connection.
			final WebSocket.Connection c = this.connection;
			if (c == null || isClosed()) {
				throw new SocketException(c == null ? "Socket is not connected" : "Socket is closed");
			}
			// One writer at a time, so the chunks of one write are not interleaved with another's.
			synchronized (this.out) {
				// For example, 20000 bytes go out as messages of 8000, 8000 and 4000; a length of
				// 0 sends nothing.
				for (int sent = 0; sent < len; sent += MAX_MESSAGE_BYTES) {
					c.sendMessage(b, off + sent, Math.min(MAX_MESSAGE_BYTES, len - sent));
				}
			}
		}

		@Override
		public InputStream getInputStream() throws IOException {
			checkOpen();
			return this.in;
		}

		@Override
		public OutputStream getOutputStream() throws IOException {
			checkOpen();
			return this.out;
		}

		private void checkOpen() throws SocketException {
			if (isClosed()) {
				throw new SocketException("Socket is closed");
			}
			if (!isConnected()) {
				throw new SocketException("Socket is not connected");
			}
		}

		/**
		 * Closes the websocket; blocked readers get end of stream and a blocked onMessage returns.
		 */
		@Override
		public void close() {
			final WebSocket.Connection c;
			synchronized (this.unconsumed) {
				if (this.closed) {
					return;
				}
				this.closed = true;
				c = this.connection;
				this.unconsumed.notifyAll();
			}
			if (c != null) {
				c.close();
			}
		}

		@Override
		public boolean isConnected() {
			// Stays true after close: it only tells whether a connection was ever set.
			return this.connection != null;
		}

		@Override
		public boolean isClosed() {
			synchronized (this.unconsumed) {
				return this.closed;
			}
		}

		@Override
		public void setSoTimeout(final int timeout) {
			// Negative values become 0, which read treats as no timeout.
			this.soTimeout = Math.max(0, timeout);
		}

		@Override
		public String toString() {
			return "McWebSocketSocket [address=" + this.address + ", connected=" + isConnected() + ", closed=" + isClosed() + "]";
		}

		private final class Input extends InputStream {

			@Override
			public int read() throws IOException {
				final byte[] one = new byte[1];
				// Masks the byte to 0..255 so that a data byte 0xFF is not taken for end of
				// stream.
				return McWebSocketSocket.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(final byte[] b, final int off, final int len) throws IOException {
				return McWebSocketSocket.this.read(b, off, len);
			}

			@Override
			public int available() {
				synchronized (McWebSocketSocket.this.unconsumed) {
					// Bytes that can be read without blocking are exactly those in the ring.
					return McWebSocketSocket.this.count;
				}
			}
		}

		private final class Output extends OutputStream {

			@Override
			public void write(final int b) throws IOException {
				McWebSocketSocket.this.write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(final byte[] b, final int off, final int len) throws IOException {
				McWebSocketSocket.this.write(b, off, len);
			}
		}
	}
}
