package com.zalralix.util.tuples;

import java.util.Objects;

/**
 * MiPair, equal by value.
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

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McPair)) {
			return false;
		}
		final McPair<?, ?> other = (McPair<?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
