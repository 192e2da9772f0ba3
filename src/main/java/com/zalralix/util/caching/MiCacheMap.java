package com.zalralix.util.caching;

/**
 * A cache from keys to values; a missing (or dropped) value is computed by the initializer.
 */
public interface MiCacheMap<K, V> {

	/**
	 * The initializer also decides how strongly the value is held.
	 */
	V get(K key, McCacheInitializers.MiCacheInitializer<V> initializer);

	void clear();
}
