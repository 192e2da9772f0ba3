/*
 * ArrayList that also carries the MiList type. Its three constructors pass straight through to
 * ArrayList's empty, capacity and copy constructors.
 */
package com.zalralix.util.typesafe;

import java.util.ArrayList;
import java.util.Collection;

/**
 * MiList over an ArrayList.
 */
public class McArrayList<E> extends ArrayList<E> implements MiList<E> {

	private static final long serialVersionUID = 1L;

	public McArrayList() {
	}

	public McArrayList(final int initialCapacity) {
		super(initialCapacity);
	}

	public McArrayList(final Collection<? extends E> elements) {
		super(elements);
	}
}
