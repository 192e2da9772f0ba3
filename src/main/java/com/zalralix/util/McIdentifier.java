/*
 * Wraps a random UUID made at construction, so each new instance differs from the others;
 * equality, hash and text all come from that UUID.
 */
package com.zalralix.util;

import java.io.Serializable;
import java.util.UUID;

/**
 * A fresh unique identifier per instance, equal by value.
 */
public final class McIdentifier implements MiIdentifier, Serializable {

	private static final long serialVersionUID = 1L;

	private final UUID id;

	public McIdentifier() {
		this.id = UUID.randomUUID();
	}

	@Override
	public boolean equalsTS(final MiIdentifier other) {
		// Reuses equals, so an identifier of another MiIdentifier class is never equal to this
		// one.
		return equals(other);
	}

	@Override
	public boolean isDefined() {
		// Always true, since the constructor always sets a UUID.
		return true;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McIdentifier && id.equals(((McIdentifier) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id.toString();
	}
}
