package com.zalralix.util.caching;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * Thread-safe MiCacheMap. A value whose holder was dropped is computed again; nothing is cached
 * when the initializer throws.
 */
public final class McCacheMap<K, V> implements MiCacheMap<K, V> {

	private final Map<K, Supplier<V>> entries = new ConcurrentHashMap<>();

	private McCacheMap() {
	}

	public static <K, V> MiCacheMap<K, V> create() {
		return new McCacheMap<>();
	}

	@Override
	public V get(final K key, final McCacheInitializers.MiCacheInitializer<V> initializer) {
		final Supplier<V> holder = entries.get(key);
		// A holder whose value was dropped is treated as missing.
		final V cached = holder != null ? holder.get() : null;
		if (cached != null) {
			return cached;
		}
		// Two threads missing the same key may both compute it; the later put replaces the earlier
		// holder. If this throws, nothing is stored.
		final V value = initializer.initialize();
		// A null value is stored, but its holder gives null, so it is computed again on each
		// get().
		entries.put(key, initializer.hold(value));
		return value;
	}

	@Override
	public void clear() {
		entries.clear();
	}
}
