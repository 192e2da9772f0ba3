/*
 * Presents a ServerSocket whose real work is done by a separate internal server socket. Binding,
 * options, address queries and closing are forwarded to it, and each accepted connection is
 * returned as an McSocket carrying the shared stream wrapper list. The factories in this package
 * create it, passing in the internal socket they have just made. The forwarded methods therefore
 * report the internal socket's state rather than this object's inherited state.
 */
package com.zalralix.coupling.protocol.stream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.util.List;

public class McServerSocket extends ServerSocket {

	private final ServerSocket internalServerSocket;
	private final List<MiStreamWrapperFactory> streamWrappers;

	/**
	 * Package-private, so only code in this package, such as the socket factories, creates
	 * instances. The IOException clause comes from the implicit call to the no-argument
	 * ServerSocket constructor, which declares it.
	 */
	McServerSocket(ServerSocket internalServerSocket, List<MiStreamWrapperFactory> streamWrappers) throws IOException {
		this.internalServerSocket = internalServerSocket;
		this.streamWrappers = streamWrappers;
	}

	@Override
	public Socket accept() throws IOException {
		// Blocks until the internal socket accepts a connection or the timeout set through
		// setSoTimeout expires. A SocketTimeoutException or closed-socket IOException passes
		// straight to the caller, and nothing is wrapped.
		Socket acceptedInternalSocket = internalServerSocket.accept();
		return new McSocket(acceptedInternalSocket, streamWrappers);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((internalServerSocket == null) ? 0 : internalServerSocket.hashCode());
		result = prime * result + ((streamWrappers == null) ? 0 : streamWrappers.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		McServerSocket other = (McServerSocket)obj;
		// Since ServerSocket keeps Object's identity equality, two instances are equal only when
		// they share the same internal server socket and have equal wrapper lists.
		if (internalServerSocket == null) {
			if (other.internalServerSocket != null) {
				return false;
			}
		} else if (!internalServerSocket.equals(other.internalServerSocket)) {
			return false;
		}
		if (streamWrappers == null) {
			if (other.streamWrappers != null) {
				return false;
			}
		} else if (!streamWrappers.equals(other.streamWrappers)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "McServerSocket [internalServerSocket=" + internalServerSocket + ", streamWrappers=" + streamWrappers + "]";
	}

	//
	// Methods that delegate directly to the underlying internal server socket:
	//

	@Override
	public void bind(SocketAddress endpoint) throws IOException {
		internalServerSocket.bind(endpoint);
	}

	@Override
	public void bind(SocketAddress endpoint, int backlog) throws IOException {
		internalServerSocket.bind(endpoint, backlog);
	}

	@Override
	public InetAddress getInetAddress() {
		return internalServerSocket.getInetAddress();
	}

	@Override
	public int getLocalPort() {
		return internalServerSocket.getLocalPort();
	}

	@Override
	public SocketAddress getLocalSocketAddress() {
		return internalServerSocket.getLocalSocketAddress();
	}

	/**
	 * Closing this object closes the internal socket, which also makes a thread blocked in accept
	 * fail with a SocketException.
	 */
	@Override
	public void close() throws IOException {
		internalServerSocket.close();
	}

	@Override
	public ServerSocketChannel getChannel() {
		return internalServerSocket.getChannel();
	}

	@Override
	public boolean isBound() {
		return internalServerSocket.isBound();
	}

	@Override
	public boolean isClosed() {
		return internalServerSocket.isClosed();
	}

	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		internalServerSocket.setSoTimeout(timeout);
	}

	@Override
	public synchronized int getSoTimeout() throws IOException {
		return internalServerSocket.getSoTimeout();
	}

	@Override
	public void setReuseAddress(boolean on) throws SocketException {
		internalServerSocket.setReuseAddress(on);
	}

	@Override
	public boolean getReuseAddress() throws SocketException {
		return internalServerSocket.getReuseAddress();
	}

	@Override
	public synchronized void setReceiveBufferSize(int size) throws SocketException {
		internalServerSocket.setReceiveBufferSize(size);
	}

	@Override
	public synchronized int getReceiveBufferSize() throws SocketException {
		return internalServerSocket.getReceiveBufferSize();
	}

	@Override
	public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
		internalServerSocket.setPerformancePreferences(connectionTime, latency, bandwidth);
	}

}
