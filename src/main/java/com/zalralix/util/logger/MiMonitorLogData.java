package com.zalralix.util.logger;

import java.util.function.Supplier;

/**
 * Data for the monitor log. Implementations are Serializable.
 */
public interface MiMonitorLogData<T> {

	/**
	 * @return data computed on first use (at the latest when serialized)
	 */
	static <T> MiMonitorLogData<T> lazy(final Supplier<T> supplier) {
		// The supplier runs once, on the first get(), toString() or serialization.
		return new McLazyMonitorLogData<>(supplier);
	}

	T get();
}
