/*
 * Gives Map typed-key default methods built only on get, put, remove, containsKey, entrySet and
 * values, so any implementation gets them.
 */
package com.zalralix.util.typesafe;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.Map;

/**
 * A type-safe map.
 */
public interface MiMap<K, V> extends Map<K, V> {

	default boolean containsKeyTS(final K key) {
		return containsKey(key);
	}

	default V getTS(final K key) {
		return get(key);
	}

	default V getElseTS(final K key, final V elseValue) {
		// A key mapped to null also gives elseValue, just as an absent key does.
		final V value = get(key);
		return value != null ? value : elseValue;
	}

	default MiOpt<V> getOptTS(final K key) {
		return McOpt.opt(get(key));
	}

	default V putTS(final K key, final V value) {
		return put(key, value);
	}

	/**
	 * @return the removed value, none if the key had none
	 */
	default MiOpt<V> removeTS(final K key) {
		return McOpt.opt(remove(key));
	}

	/**
	 * Wraps entrySet() in a forwarding set, so changes through it reach this map.
	 */
	default MiSet<Map.Entry<K, V>> entrySetTS() {
		return new McTypeSafeSet<>(entrySet());
	}

	default MiCollection<V> valuesTS() {
		return McTypeSafe.createArrayList(values());
	}
}
