package com.zalralix.util;

/**
 * A reference to a value.
 */
public interface MiReference<T> {

	T get();

	/**
	 * Computes the value of a reference.
	 */
	interface MiInitializer<T> {

		/**
		 * May throw; McLazyReference then retries on the next get().
		 */
		T initialize();
	}
}
