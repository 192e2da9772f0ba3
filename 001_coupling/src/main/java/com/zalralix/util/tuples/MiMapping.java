package com.zalralix.util.tuples;

/**
 * A key with its data.
 */
public interface MiMapping<K, V> {

	K getKey();

	V getData();
}
