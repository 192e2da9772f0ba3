package com.zalralix.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Runs one HTTP GET to a fixed URI per execute call and hands the outcome to a response handler:
 * the body (UTF-8, as McHandshakeWriter writes it) on status 200, the status otherwise. HTTPS uses
 * the JVM's default SSL context.
 */
public final class McSimpleHTTPClient {

	/**
	 * Turns a response into the caller's result.
	 */
	public interface ResponseHandler<T> {

		T onOK(String entity) throws IOException;

		T onError(int status) throws IOException;
	}

	/**
	 * Connect and read timeouts in milliseconds: 10 s to open the connection, and 30 s for any
	 * single read to wait for data.
	 */
	private static final int CONNECT_TIMEOUT_MILLIS = 10000;

	private static final int READ_TIMEOUT_MILLIS = 30000;

	private final URI uri;

	public McSimpleHTTPClient(final URI uri) {
		this.uri = uri;
	}

	/**
	 * The response streams are read and closed before the handler is called; exceptions of the
	 * handler reach the caller as they are.
	 *
	 * @throws IOException if the request fails on the network
	 */
	public <T> T execute(final ResponseHandler<T> handler) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
		connection.setRequestMethod("GET");

		// Throws IOException, including on a connect or read timeout, before the handler is
		// called.
		final int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			// The error body is closed unread; the handler gets only the status.
			final InputStream error = connection.getErrorStream();
			if (error != null) {
				error.close();
			}
			return handler.onError(status);
		}

		final String entity;
		try (InputStream in = connection.getInputStream()) {
			entity = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		return handler.onOK(entity);
	}

	@Override
	public String toString() {
		return "McSimpleHTTPClient [uri=" + uri + "]";
	}
}
