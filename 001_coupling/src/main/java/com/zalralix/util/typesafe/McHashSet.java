package com.zalralix.util.typesafe;

import java.util.HashSet;

/**
 * MiSet over a HashSet.
 */
public class McHashSet<E> extends HashSet<E> implements MiSet<E> {

	private static final long serialVersionUID = 1L;
}
