/*
 * Creates server sockets just as the standard factory overloads would, then hands each new
 * java.net.ServerSocket to McServerSocket together with the stream wrapper list held by this
 * factory. The list is fixed at construction, so every server socket from one factory receives the
 * same list. Two factories compare equal and hash alike when their lists are equal.
 */
package com.zalralix.coupling.protocol.stream;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * This server socket factory wraps streams via the configured {@link MiStreamWrapperFactory} instances.
 */
public final class McPlainServerSocketFactory extends ServerSocketFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MiList<MiStreamWrapperFactory> streamWrappers;

	public static ServerSocketFactory create(MiList<MiStreamWrapperFactory> streamWrappers) {
		return new McPlainServerSocketFactory(streamWrappers);
	}

	private McPlainServerSocketFactory(MiList<MiStreamWrapperFactory> streamWrappers) {
		// The field keeps whatever McTypeSafe.createArrayList returns for the given list, and that
		// value is what all server sockets created below share.
		this.streamWrappers = McTypeSafe.createArrayList(streamWrappers);
	}

	@Override
	public ServerSocket createServerSocket() throws IOException {
		// With no arguments the socket is unbound; the caller binds it later through the
		// McServerSocket, which forwards bind to this internal socket.
		ServerSocket internalPlainServerSocket = new ServerSocket();
		return new McServerSocket(internalPlainServerSocket, streamWrappers);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		// This constructor binds immediately, so a bind failure surfaces here as an IOException
		// before any McServerSocket is created.
		ServerSocket internalPlainServerSocket = new ServerSocket(port);
		return new McServerSocket(internalPlainServerSocket, streamWrappers);
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog) throws IOException {
		ServerSocket internalPlainServerSocket = new ServerSocket(port, backlog);
		return new McServerSocket(internalPlainServerSocket, streamWrappers);
	}

	@Override
	public ServerSocket createServerSocket(int port, int backlog, InetAddress ifAddress) throws IOException {
		ServerSocket internalPlainServerSocket = new ServerSocket(port, backlog, ifAddress);
		return new McServerSocket(internalPlainServerSocket, streamWrappers);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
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
		McPlainServerSocketFactory other = (McPlainServerSocketFactory)obj;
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
		return "McServerSocketFactory [streamWrappers=" + streamWrappers + "]";
	}

}
