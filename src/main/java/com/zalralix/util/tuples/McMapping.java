/*
 * Immutable key and data pair. It equals any McMapping, including subclass instances, whose two
 * fields match through Objects.equals, hashes both fields with Objects.hash, and prints as
 * key=data.
 */
package com.zalralix.util.tuples;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable MiMapping, equal by value.
 */
public class McMapping<K, V> implements MiMapping<K, V>, Serializable {

	private static final long serialVersionUID = 1L;

	private final K key;
	private final V data;

	public McMapping(final K key, final V data) {
		this.key = key;
		this.data = data;
	}

	@Override
	public K getKey() {
		return key;
	}

	@Override
	public V getData() {
		return data;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McMapping)) {
			return false;
		}
		final McMapping<?, ?> other = (McMapping<?, ?>) obj;
		return Objects.equals(key, other.key) && Objects.equals(data, other.data);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, data);
	}

	@Override
	public String toString() {
		// Null fields print as "null", so a mapping of null to 5 prints as null=5.
		return key + "=" + data;
	}
}
