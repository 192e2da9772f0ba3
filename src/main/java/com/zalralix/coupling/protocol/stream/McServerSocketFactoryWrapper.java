/*
 * Lets any ServerSocketFactory, such as an SSL one, create the actual server socket, then wraps
 * each result in McServerSocket with this factory's stream wrapper list. Every overload forwards
 * its arguments unchanged to the inner factory. Port, backlog and interface handling therefore
 * come from that factory, as does the socket McServerSocket.accept receives before wrapping it.
 * Equality and hash code depend on the inner factory and the list together.
 */
package com.zalralix.coupling.protocol.stream;

import com.zalralix.util.typesafe.McTypeSafe;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import javax.net.ServerSocketFactory;

/**
 * This server socket factory wraps streams using two different mechanisms:
 * <ol>
 * <li>using an arbitrary {@link ServerSocketFactory}, which may be used to wrap the streams using standard mechanisms provided by Java, e.g. SSL.
 * <li>via the configured {@link MiStreamWrapperFactory} instances.
 * </ol>
 *
 * The two wrapping mechanisms may be used jointly, or either of them can be used independently.
 */
public final class McServerSocketFactoryWrapper extends ServerSocketFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ServerSocketFactory internalServerSocketFactory;
	private final List<MiStreamWrapperFactory> streamWrappers;

	public static ServerSocketFactory create(
			ServerSocketFactory internalServerSocketFactory, List<MiStreamWrapperFactory> streamWrappers) {
		return new McServerSocketFactoryWrapper(internalServerSocketFactory, streamWrappers);
	}

	private McServerSocketFactoryWrapper(
			ServerSocketFactory internalServerSocketFactory, List<MiStreamWrapperFactory> streamWrappers) {
		// The inner factory is stored as given; a null value is accepted here but makes every
		// createServerSocket call fail with a NullPointerException.
		this.internalServerSocketFactory = internalServerSocketFactory;
		// Unlike the inner factory, the list goes through McTypeSafe.createArrayList, and that
		// result is what every created McServerSocket shares.
		this.streamWrappers = McTypeSafe.createArrayList(streamWrappers);
	}

	@Override
	public ServerSocket createServerSocket() throws IOException {
		// Exceptions from the inner factory propagate before wrapping, so a failed create leaves
		// no McServerSocket behind.
		ServerSocket internalServerSocket = internalServerSocketFactory.createServerSocket();
		return new McServerSocket(internalServerSocket, streamWrappers);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		ServerSocket internalServerSocket = internalServerSocketFactory.createServerSocket(port);
		return new McServerSocket(internalServerSocket, streamWrappers);
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog) throws IOException {
		ServerSocket internalServerSocket = internalServerSocketFactory.createServerSocket(port, backlog);
		return new McServerSocket(internalServerSocket, streamWrappers);
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
		ServerSocket internalServerSocket = internalServerSocketFactory.createServerSocket(port, backlog, ifAddress);
		return new McServerSocket(internalServerSocket, streamWrappers);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For an inner factory hash a and a list hash b, the result is (31 + a) * 31 + b,
		// consistent with equals, which compares the same two fields.
		result = prime * result + ((internalServerSocketFactory == null) ? 0 : internalServerSocketFactory.hashCode());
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
		McServerSocketFactoryWrapper other = (McServerSocketFactoryWrapper)obj;
		if (internalServerSocketFactory == null) {
			if (other.internalServerSocketFactory != null) {
				return false;
			}
		} else if (!internalServerSocketFactory.equals(other.internalServerSocketFactory)) {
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
		return "McServerSocketFactory [internalServerSocketFactory=" + internalServerSocketFactory + ", streamWrappers=" + streamWrappers + "]";
	}

}
