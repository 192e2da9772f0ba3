package com.zalralix.coupling.handshake.internal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Base64;

/**
 * Gson adapter writing byte arrays as one Base64 string instead of a JSON array of numbers, and
 * reading them back.
 */
public enum McByteArrayToBase64SeDer implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
	INSTANCE;

	public static McByteArrayToBase64SeDer getInstance() {
		return INSTANCE;
	}

	@Override
	public JsonElement serialize(final byte[] src, final Type typeOfSrc, final JsonSerializationContext context) {
		// Uses the standard Base64 alphabet with padding. For example, the bytes 1, 2, 3 become
		// "AQID".
		return new JsonPrimitive(Base64.getEncoder().encodeToString(src));
	}

	@Override
	public byte[] deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
		// The basic decoder rejects URL-safe characters and line breaks with
		// IllegalArgumentException, which is not caught here.
		return Base64.getDecoder().decode(json.getAsString());
	}
}
