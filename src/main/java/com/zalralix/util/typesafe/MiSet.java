package com.zalralix.util.typesafe;

import java.util.Set;

/**
 * A type-safe set.
 */
public interface MiSet<E> extends Set<E>, MiCollection<E> {

	/**
	 * Adds the element and returns this set.
	 */
	default MiSet<E> append(final E element) {
		add(element);
		return this;
	}

	default boolean containsTS(final E element) {
		// Taking E makes a wrong element type a compile error, unlike contains(Object).
		return contains(element);
	}

	default boolean equalsTS(final MiSet<E> other) {
		return equals(other);
	}
}
