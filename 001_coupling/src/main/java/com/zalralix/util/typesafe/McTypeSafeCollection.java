package com.zalralix.util.typesafe;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * MiCollection view of a collection; changes go through to it.
 */
public class McTypeSafeCollection<E> extends AbstractCollection<E> implements MiCollection<E>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Collection<E> collection;

	public McTypeSafeCollection(final Collection<E> collection) {
		this.collection = collection;
	}

	@Override
	public Iterator<E> iterator() {
		return collection.iterator();
	}

	@Override
	public int size() {
		return collection.size();
	}

	@Override
	public boolean add(final E element) {
		return collection.add(element);
	}

	@Override
	public boolean contains(final Object element) {
		return collection.contains(element);
	}

	@Override
	public boolean remove(final Object element) {
		return collection.remove(element);
	}
}
