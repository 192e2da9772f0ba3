package com.zalralix.api.sysmsg;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * A system message the server shows to its users, identified by the digest of its text.
 */
public class McSystemMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * VISIBLE: the messages a user has not dismissed; ALL: every message, dismissed ones included.
	 */
	public enum Scope {
		VISIBLE, ALL
	}

	private final String text;
	private final MiKey digest;

	public McSystemMessage(final String text) {
		this.text = text;
		// The digest is fixed here as the lowercase hex SHA-256 of the UTF-8 text, which is 64
		// characters. A null text throws.
		this.digest = McKey.key(sha256(text));
	}

	public MiKey getDigest() {
		return digest;
	}

	@Override
	public boolean equals(final Object obj) {
		// Messages are equal by digest alone, so two messages with the same text count as one in
		// sets and maps.
		return obj instanceof McSystemMessage && ((McSystemMessage) obj).digest.equals(digest);
	}

	@Override
	public int hashCode() {
		return digest.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}

	private static String sha256(final String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (final NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
