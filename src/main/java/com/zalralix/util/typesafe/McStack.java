/*
 * Plain java.util.Stack typed as MiStack, adding no behavior of its own.
 */
package com.zalralix.util.typesafe;

import java.util.Stack;

/**
 * MiStack over a java.util.Stack.
 */
public class McStack<T> extends Stack<T> implements MiStack<T> {

	private static final long serialVersionUID = 1L;
}
