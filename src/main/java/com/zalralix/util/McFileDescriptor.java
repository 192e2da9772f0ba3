/*
 * An immutable pair of key and resource type whose equals and hashCode both use exactly these two
 * fields, keeping them consistent.
 */
package com.zalralix.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies a resource file by key and type; equal by value (a cache key).
 */
public final class McFileDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MiKey key;
	private final McFileResource.MeType type;

	public McFileDescriptor(final MiKey key, final McFileResource.MeType type) {
		this.key = key;
		this.type = type;
	}

	@Override
	public boolean equals(final Object obj) {
		// Null and objects of other types fail the instanceof test, so they are unequal.
		if (!(obj instanceof McFileDescriptor)) {
			return false;
		}
		final McFileDescriptor other = (McFileDescriptor) obj;
		// Needs a non-null key; the type is an enum, so comparing by identity is exact.
		return key.equals(other.key) && type == other.type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, type);
	}
}
