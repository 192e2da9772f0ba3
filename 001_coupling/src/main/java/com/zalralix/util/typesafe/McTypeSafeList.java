package com.zalralix.util.typesafe;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * MiList view of a list; changes go through to it (or fail if it is unmodifiable).
 */
public class McTypeSafeList<E> extends AbstractList<E> implements MiList<E>, RandomAccess, Serializable {

	private static final long serialVersionUID = 1L;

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

	@Override
	public E set(final int index, final E element) {
		return list.set(index, element);
	}

	@Override
	public void add(final int index, final E element) {
		list.add(index, element);
	}

	@Override
	public E remove(final int index) {
		return list.remove(index);
	}
}
