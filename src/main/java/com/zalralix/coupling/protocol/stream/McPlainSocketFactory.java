/*
 * Client-side counterpart of the plain server socket factory: creates sockets through the standard
 * java.net.Socket constructors and returns each as an McSocket carrying this factory's stream
 * wrapper list. All sockets from one factory share that list, and equality and hash code depend on
 * the list alone.
 */
package com.zalralix.coupling.protocol.stream;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * This socket factory wraps streams via the configured {@link MiStreamWrapperFactory} instances.
 */
public final class McPlainSocketFactory extends SocketFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MiList<MiStreamWrapperFactory> streamWrappers;

	public static SocketFactory create(MiList<MiStreamWrapperFactory> streamWrappers) {
		return new McPlainSocketFactory(streamWrappers);
	}

	private McPlainSocketFactory(MiList<MiStreamWrapperFactory> streamWrappers) {
		// The stored list is whatever McTypeSafe.createArrayList returns; each McSocket built
		// below receives this same reference.
		this.streamWrappers = McTypeSafe.createArrayList(streamWrappers);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Unlike the other overloads, this socket is not yet connected when it is wrapped.
		Socket internalPlainSocket = new Socket();
		return new McSocket(internalPlainSocket, streamWrappers);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		// The Socket constructor connects before returning, so an unresolvable host throws
		// UnknownHostException and a refused connection throws IOException; no McSocket is created
		// in either case.
		Socket internalPlainSocket = new Socket(host, port);
		return new McSocket(internalPlainSocket, streamWrappers);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		Socket internalPlainSocket = new Socket(host, port);
		return new McSocket(internalPlainSocket, streamWrappers);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		// The local address and port fix this end of the connection before connecting; a local
		// port of zero lets the system pick a free one.
		Socket internalPlainSocket = new Socket(host, port, localHost, localPort);
		return new McSocket(internalPlainSocket, streamWrappers);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		Socket internalPlainSocket = new Socket(address, port, localAddress, localPort);
		return new McSocket(internalPlainSocket, streamWrappers);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the usual 31-based scheme, so a list with hash code h yields 31 + h, and equal
		// lists give equal hashes, matching equals.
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
		McPlainSocketFactory other = (McPlainSocketFactory)obj;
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
		return "McSocketFactory [streamWrappers=" + streamWrappers + "]";
	}

}
