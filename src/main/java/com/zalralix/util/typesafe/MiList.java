package com.zalralix.util.typesafe;

import java.util.Collections;
import java.util.List;

/**
 * A type-safe list.
 */
public interface MiList<E> extends List<E>, MiCollection<E> {

	/**
	 * Adds all elements of the iterable (e.g. an MiOpt).
	 *
	 * @return whether the list changed
	 */
	default boolean addAll(final Iterable<? extends E> elements) {
		boolean changed = false;
		for (final E element : elements) {
			// The |= keeps the result true once any add() returned true. An empty iterable gives
			// false.
			changed |= add(element);
		}
		return changed;
	}

	/**
	 * Adds the element and returns this list.
	 */
	default MiList<E> append(final E element) {
		add(element);
		return this;
	}

	default List<E> asUnmodifiableList() {
		// This is a read-only view, so later changes to this list show through.
		return Collections.unmodifiableList(this);
	}

	default int indexOfTS(final E element) {
		// Taking E makes a wrong element type a compile error, unlike indexOf(Object).
		return indexOf(element);
	}

	/**
	 * @return a new list with the elements in reverse order
	 */
	default MiList<E> reverse() {
		// Reverses a copy and leaves this list unchanged.
		final MiList<E> reversed = McTypeSafe.createArrayList(this);
		Collections.reverse(reversed);
		return reversed;
	}
}
