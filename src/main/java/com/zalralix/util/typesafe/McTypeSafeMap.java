/*
 * Adapts a map to MiMap by forwarding entrySet, get, containsKey, put and remove to it;
 * AbstractMap derives size, iteration and the other Map methods from the forwarded entrySet.
 */
package com.zalralix.util.typesafe;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * MiMap view of a map; changes go through to it.
 */
public class McTypeSafeMap<K, V> extends AbstractMap<K, V> implements MiMap<K, V>, Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<K, V> map;

	public McTypeSafeMap(final Map<K, V> map) {
		this.map = map;
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return map.entrySet();
	}

	@Override
	public V get(final Object key) {
		return map.get(key);
	}

	@Override
	public boolean containsKey(final Object key) {
		return map.containsKey(key);
	}

	@Override
	public V put(final K key, final V value) {
		return map.put(key, value);
	}

	@Override
	public V remove(final Object key) {
		return map.remove(key);
	}
}
