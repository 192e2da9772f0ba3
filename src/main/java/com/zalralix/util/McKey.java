/*
 * Implements MiKey as an immutable string plus a defined flag. key() builds defined keys from
 * non-null strings, and undefined() returns one shared undefined instance. Equality and hashing
 * use both the flag and the exact string, so the undefined key differs from every defined key,
 * while isLike and asCanonical ignore case.
 */
package com.zalralix.util;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * The MiKey implementation over a string; equal by value.
 */
public final class McKey implements MiKey, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared undefined key; toString prints it as <undefined> instead of its stored value.
	 */
	private static final McKey UNDEFINED = new McKey("", false);

	private final String value;
	private final boolean defined;

	private McKey(final String value, final boolean defined) {
		this.value = value;
		this.defined = defined;
	}

	public static MiKey key(final String value) {
		return new McKey(Objects.requireNonNull(value, "Key value is null"), true);
	}

	public static MiKey undefined() {
		return UNDEFINED;
	}

	@Override
	public String asString() {
		return value;
	}

	@Override
	public String asCanonical() {
		return value.toLowerCase(Locale.ROOT);
	}

	@Override
	public String asFilename() {
		return value;
	}

	@Override
	public MiKey concat(final MiKey other) {
		// The other key contributes its asString, so key("a").concat(key("b")) gives "a.b". The
		// result is always a new defined key, even when either side is undefined.
		return key(value + "." + other.asString());
	}

	@Override
	public boolean equalsTS(final MiKey other) {
		return equals(other);
	}

	@Override
	public boolean isDefined() {
		return defined;
	}

	@Override
	public boolean isUndefined() {
		return !defined;
	}

	@Override
	public boolean isLike(final String other) {
		return value.equalsIgnoreCase(other);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof McKey)) {
			return false;
		}
		final McKey other = (McKey) obj;
		return defined == other.defined && value.equals(other.value);
	}

	@Override
	public int hashCode() {
		return defined ? value.hashCode() : -1;
	}

	@Override
	public String toString() {
		return defined ? value : "<undefined>";
	}
}
