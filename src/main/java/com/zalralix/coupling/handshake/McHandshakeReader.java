/*
 * Enum singleton owning the Gson instance configured with every handshake type adapter. It parses
 * incoming handshake JSON, and McHandshakeWriter reuses the same instance to serialize outgoing
 * handshakes.
 */
package com.zalralix.coupling.handshake;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalralix.coupling.handshake.internal.McByteArrayToBase64SeDer;
import com.zalralix.util.errorhandling.McError;

public enum McHandshakeReader {
	@Deprecated
	INSTANCE;

	/**
	 * Package-visible so McHandshakeWriter uses exactly these adapters. Pretty printing affects
	 * only toJson output.
	 */
	final Gson gson = new GsonBuilder()
			.registerTypeAdapter(McP2Configuration.class, McP2Configuration.deserializer())
			.registerTypeAdapter(McApplicationConfiguration.class, McApplicationConfiguration.serializer())
			.registerTypeAdapter(McApplicationConfiguration.class, McApplicationConfiguration.deserializer())
			.registerTypeAdapter(McHandshake.class, McHandshake.deserializer())
			.registerTypeAdapter(byte[].class, McByteArrayToBase64SeDer.getInstance())
			.setPrettyPrinting()
			.create();

	public static final McHandshakeReader getInstance() {
		return INSTANCE;
	}

	/**
	 * Any parse or adapter failure is wrapped in an McError whose message includes the full input
	 * JSON.
	 */
	public McHandshake readHandshake(final String json) {
		try {
			return this.gson.fromJson(json, McHandshake.class);
		}
		catch (Exception e) {
			throw McError.create("Error reading handshake. Handshake is: " + json, e);
		}
	}
}
