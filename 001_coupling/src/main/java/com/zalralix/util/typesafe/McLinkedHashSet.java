package com.zalralix.util.typesafe;

import java.util.LinkedHashSet;

/**
 * MiSet over a LinkedHashSet (insertion order).
 */
public class McLinkedHashSet<E> extends LinkedHashSet<E> implements MiSet<E> {

	private static final long serialVersionUID = 1L;
}
