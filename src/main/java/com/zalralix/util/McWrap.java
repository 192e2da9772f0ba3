/*
 * Immutable holder of one value, which may be null. It compares and hashes by the held value
 * through Objects, so two wraps of null are equal, and it prints as that value.
 */
package com.zalralix.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable MiWrap, equal by value.
 */
public final class McWrap<T> implements MiWrap<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private final T value;

	public McWrap(final T value) {
		this.value = value;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McWrap && Objects.equals(value, ((McWrap<?>) obj).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
