package com.zalralix.util;

import java.util.concurrent.TimeUnit;

/**
 * Holds a value for a lifetime after its last use: get() gives the value and restarts the
 * lifetime, or none (dropping the value) once the lifetime expired.
 */
public final class McSemiPermanentReference<T> {

	private final long lifetimeNanos;
	private T value;
	private long lastTouched;

	public McSemiPermanentReference(final long lifetimeMillis, final T value) {
		// Example: 1000 ms gives 1_000_000_000 ns.
		this.lifetimeNanos = TimeUnit.MILLISECONDS.toNanos(lifetimeMillis);
		this.value = value;
		this.lastTouched = System.nanoTime();
	}

	public synchronized MiOpt<T> get() {
		final long now = System.nanoTime();
		// The difference of two nanoTime readings is compared, never the raw values, so a wrap of
		// the counter does not matter.
		if (value != null && now - lastTouched > lifetimeNanos) {
			value = null;
		}
		// Touched even when nothing is held. A dropped value never comes back, because nothing
		// sets it again.
		lastTouched = now;
		return McOpt.opt(value);
	}

	/**
	 * Drops the value.
	 */
	public synchronized void reset() {
		value = null;
	}
}
