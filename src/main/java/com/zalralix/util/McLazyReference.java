package com.zalralix.util;

/**
 * Thread-safe MiLazyReference: the initializer runs once, on the first get(). If it throws, the
 * next get() tries again.
 */
public final class McLazyReference<T> implements MiLazyReference<T> {

	private final MiReference.MiInitializer<T> initializer;
	/**
	 * Written after value, so a thread that reads true also sees the value.
	 */
	private volatile boolean initialized;
	private T value;

	private McLazyReference(final MiReference.MiInitializer<T> initializer) {
		this.initializer = initializer;
	}

	public static <T> MiLazyReference<T> create(final MiReference.MiInitializer<T> initializer) {
		return new McLazyReference<>(initializer);
	}

	@Override
	public T get() {
		if (!initialized) {
			synchronized (this) {
				// Checked again inside the lock, so concurrent first calls run the initializer
				// once.
				if (!initialized) {
					// If this throws, initialized stays false and the next get() retries.
					value = initializer.initialize();
					initialized = true;
				}
			}
		}
		return value;
	}
}
