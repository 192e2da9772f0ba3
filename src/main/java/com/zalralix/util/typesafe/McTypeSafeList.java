/*
 * Adapts a list to MiList by forwarding get and size to it; AbstractList builds its other read
 * methods, iteration included, from those two.
 */
package com.zalralix.util.typesafe;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * Read-only MiList view of a list.
 */
public class McTypeSafeList<E> extends AbstractList<E> implements MiList<E>, RandomAccess, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept by reference, so direct changes to this list show through the view.
	 */
	private final List<E> list;

	public McTypeSafeList(final List<E> list) {
		this.list = list;
	}

	@Override
	public E get(final int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
