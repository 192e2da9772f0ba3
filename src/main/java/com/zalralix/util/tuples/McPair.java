/*
 * Immutable pair built only through create(). It defines no equals or hashCode, so two pairs
 * holding the same values are still different objects.
 */
package com.zalralix.util.tuples;

/**
 * The MiPair implementation.
 */
public final class McPair<A, B> implements MiPair<A, B> {

	private final A first;
	private final B second;

	private McPair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> MiPair<A, B> create(final A first, final B second) {
		return new McPair<>(first, second);
	}

	@Override
	public A getFirst() {
		return first;
	}

	@Override
	public B getSecond() {
		return second;
	}
}
