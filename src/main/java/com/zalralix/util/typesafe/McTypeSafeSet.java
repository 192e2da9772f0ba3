/*
 * Adapts a set to MiSet by forwarding iteration, size, add, contains and remove to it, so writes
 * through this view change the wrapped set.
 */
package com.zalralix.util.typesafe;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * MiSet view of a set; changes go through to it.
 */
public class McTypeSafeSet<E> extends AbstractSet<E> implements MiSet<E>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Set<E> set;

	public McTypeSafeSet(final Set<E> set) {
		this.set = set;
	}

	@Override
	public Iterator<E> iterator() {
		return set.iterator();
	}

	@Override
	public int size() {
		return set.size();
	}

	@Override
	public boolean add(final E element) {
		return set.add(element);
	}

	@Override
	public boolean contains(final Object element) {
		return set.contains(element);
	}

	@Override
	public boolean remove(final Object element) {
		return set.remove(element);
	}
}
