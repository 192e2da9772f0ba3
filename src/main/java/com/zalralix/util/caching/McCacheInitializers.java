package com.zalralix.util.caching;

import com.zalralix.util.MiReference;

import java.lang.ref.SoftReference;
import java.util.function.Supplier;

/**
 * Initializers of cache values, deciding how strongly the cache holds them.
 */
public final class McCacheInitializers {

	private McCacheInitializers() {
	}

	/**
	 * Computes a cache value and decides how the cache holds it.
	 */
	public interface MiCacheInitializer<V> extends MiReference.MiInitializer<V> {

		/**
		 * @return the holder the cache keeps; it gives null once the value was dropped
		 */
		Supplier<V> hold(V value);
	}

	/**
	 * @return an initializer whose values the cache holds softly (the garbage collector may drop
	 *         them under memory pressure; they are then computed again)
	 */
	public static <V> MiCacheInitializer<V> softCache(final MiReference.MiInitializer<V> initializer) {
		return new MiCacheInitializer<V>() {
			@Override
			public V initialize() {
				// Delegates on every call; the cache decides when it needs a value.
				return initializer.initialize();
			}

			@Override
			public Supplier<V> hold(final V value) {
				// The receiver is evaluated once, so the supplier keeps this one soft reference
				// and gives null after collection.
				return new SoftReference<>(value)::get;
			}
		};
	}
}
