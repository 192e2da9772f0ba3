package com.zalralix.util.typesafe;

/**
 * A type-safe stack with java.util.Stack semantics.
 */
public interface MiStack<T> extends Iterable<T> {

	boolean isEmpty();

	/**
	 * @throws java.util.EmptyStackException if empty
	 */
	T peek();

	/**
	 * @throws java.util.EmptyStackException if empty
	 */
	T pop();

	/**
	 * Returns the pushed item, as Stack.push does.
	 */
	T push(T item);
}
