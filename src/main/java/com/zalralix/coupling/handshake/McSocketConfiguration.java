/*
 * Immutable value holding one port number; equality, hashing and the text form all depend on the
 * port alone, so instances with equal ports are interchangeable, for example as map keys.
 */
package com.zalralix.coupling.handshake;

/**
 * The port of a plain socket connection, set locally through McHandshake.forSocketConnection.
 */
public final class McSocketConfiguration {

	private final int port;

	public McSocketConfiguration(final int port) {
		this.port = port;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(port);
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj || (obj instanceof McSocketConfiguration && ((McSocketConfiguration) obj).port == port);
	}

	@Override
	public String toString() {
		return "McSocketConfiguration [port=" + port + "]";
	}
}
