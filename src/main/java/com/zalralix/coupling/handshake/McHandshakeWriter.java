/*
 * Serializes a handshake once, at construction, into UTF-8 JSON bytes using the reader's shared
 * Gson. It then writes those bytes to any stream and reports the content type, charset and byte
 * length a caller needs for the response.
 */
package com.zalralix.coupling.handshake;

import com.google.gson.Gson;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;

public final class McHandshakeWriter {

	private static final String HANDSHAKE_CONTENT_TYPE = "application/json";

	private static final String HANDSHAKE_CHARACTER_ENCODING = "utf-8";

	private final byte[] serializedHandshakeBytes;

	public McHandshakeWriter(final McHandshake handshake) {
		// Serialization is eager, so a failure surfaces from the constructor as an McError and the
		// length is known before anything is written.
		this.serializedHandshakeBytes = createSerializedHandshake(handshake);
	}

	private byte[] createSerializedHandshake(final McHandshake handshake) {
		try {
			final Gson gson = McHandshakeReader.getInstance().gson;
			final String json = gson.toJson(handshake);

			return json.getBytes(Charset.forName(HANDSHAKE_CHARACTER_ENCODING));
		}
		catch (Exception e) {
			throw McError.create("Error serializing handshake to Json format", e);
		}
	}

	public void writeHandshake(final OutputStream stream) throws IOException {
		// Can be called repeatedly; each call writes the same bytes. IOUtils.write does not close
		// the stream.
		IOUtils.write(this.serializedHandshakeBytes, stream);
	}

	public String getHandshakeCharacterEncoding() {
		return HANDSHAKE_CHARACTER_ENCODING;
	}

	public String getHandshakeContentType() {
		return HANDSHAKE_CONTENT_TYPE;
	}

	public int getHandshakeContentLength() {
		// Counts UTF-8 bytes, which can exceed the JSON string's character count when the text is
		// not ASCII.
		return this.serializedHandshakeBytes.length;
	}
}
