package com.zalralix.util.typesafe;

import java.util.Iterator;
import java.util.Stack;

/**
 * MiStack over a java.util.Stack.
 */
public class McStack<T> implements MiStack<T> {

	private final Stack<T> stack = new Stack<>();

	@Override
	public boolean isEmpty() {
		return stack.isEmpty();
	}

	@Override
	public T peek() {
		return stack.peek();
	}

	@Override
	public T pop() {
		return stack.pop();
	}

	@Override
	public T push(final T item) {
		return stack.push(item);
	}

	@Override
	public Iterator<T> iterator() {
		return stack.iterator();
	}

	@Override
	public String toString() {
		return stack.toString();
	}
}
