package com.zalralix.jetty.websockets.common;

import java.net.SocketAddress;
import java.net.URI;

/**
 * Socket address of a websocket endpoint: the absolute ws:// or wss:// URI that a socket from
 * {@link McWebSocketSocketFactory} opens on connect.
 */
public final class McWebSocketAddress extends SocketAddress {

	private static final long serialVersionUID = 1L;

	private final URI uri;

	public McWebSocketAddress(final URI uri) {
		// The URI is used as given; its scheme and absoluteness are not checked here.
		this.uri = uri;
	}

	public URI getUri() {
		return this.uri;
	}

	@Override
	public String toString() {
		return this.uri.toString();
	}
}
