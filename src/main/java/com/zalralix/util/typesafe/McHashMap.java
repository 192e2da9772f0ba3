/*
 * Plain HashMap typed as MiMap, adding no behavior of its own.
 */
package com.zalralix.util.typesafe;

import java.util.HashMap;

/**
 * MiMap over a HashMap.
 */
public class McHashMap<K, V> extends HashMap<K, V> implements MiMap<K, V> {

	private static final long serialVersionUID = 1L;
}
