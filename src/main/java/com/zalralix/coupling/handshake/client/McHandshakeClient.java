/*
 * Fetches a handshake record from a server over HTTP or HTTPS. The constructor builds one fixed
 * handshake URI and wraps it in a simple HTTP client. Each receiveHandshake call runs that client
 * with one shared, stateless handler. The handler parses an OK body into a handshake or turns an
 * error status into an IOException.
 */
package com.zalralix.coupling.handshake.client;

import com.zalralix.client.common.messages.McClientText;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeReader;
import com.zalralix.httpclient.McSimpleHTTPClient;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McHandshakeClient {

	// ================================================================================
	// == Private static final inner classes
	// ================================================================================

	private enum HandshakeResponseHandler implements McSimpleHTTPClient.ResponseHandler<McHandshake> {
		/**
		 * A single enum constant gives one shared handler instance; it holds no fields, so every
		 * call reuses it.
		 */
		RESPONSE_HANDLER;

		@Override
		public McHandshake onOK(final String entity) throws IOException {
			return McHandshakeReader.getInstance().readHandshake(entity);
		}

		@Override
		public McHandshake onError(final int status) throws IOException {
			// Never returns normally: every error status becomes an IOException whose text comes
			// from createMessage.
			throw new IOException(createMessage(status));
		}

		private String createMessage(final int statusCode) {
			String sep = System.getProperty("line.separator");

			StringBuilder mb = new StringBuilder(sep);

			// Only status 400 gets guidance text; for any other status, such as 500, the message
			// holds just the leading line separator.
			if (statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				mb.append(McClientText.failedToRetrieveHandshake(HttpURLConnection.HTTP_BAD_REQUEST));
				mb.append(sep);
				mb.append(McClientText.possibleHandshakeRetrieveProblems());
				mb.append(sep);
				mb.append("- ");
				mb.append(McClientText.sentHTTPToHTTPS());
				mb.append(sep);
				mb.append(sep);
				mb.append(McClientText.contactSystemAdministrator());
			}

			return mb.toString();
		}
	}

	// ================================================================================
	// == Private attributes
	// ================================================================================

	private static final Logger logger = LoggerFactory.getLogger(McHandshakeClient.class);

	private final McSimpleHTTPClient httpClient;

	// ================================================================================
	// == Public constructors
	// ================================================================================

	public McHandshakeClient(final String serverAddress, final int handshakePort, final boolean useHttps) {
		// The URI is fixed here, so a client always targets one server and port; a bad address
		// fails construction instead of each request.
		httpClient = new McSimpleHTTPClient(handshakeURI(serverAddress, handshakePort, useHttps));
	}

	private static URI handshakeURI(final String serverAddress, final int handshakePort, final boolean useHttps) {
		try {
			return new URI(useHttps ? "https" : "http",null, serverAddress, handshakePort, "/handshake/1/", null, null);
		}
		catch(final Exception e) {
			if(logger.isErrorEnabled()) {
				logger.error("Invalid handshake URI", e);
			}
			// The URI exception is kept as the cause so the caller still sees the parse detail.
			throw new IllegalArgumentException("Invalid handshake URI", e);
		}
	}

	public McHandshake receiveHandshake() throws McError, IOException {
		// The handler decides the result: a parsed handshake on OK, or an IOException for an error
		// status.
		return httpClient.execute(HandshakeResponseHandler.RESPONSE_HANDLER);
	}

	@Override
	public String toString() {
		return new StringBuilder("McHandshakeClient [httpClient=").append(httpClient).append("]").toString();
	}

}
