package com.zalralix.util.services;

/**
 * Provides a service through leases.
 */
public interface MiServiceProvider<T> {

	/**
	 * A reservation of the service; close it when done (try-with-resources).
	 */
	interface MiLease<T> extends AutoCloseable {

		/**
		 * @return the service; only for a defined lease
		 */
		T get();

		boolean isDefined();

		/**
		 * close() narrows AutoCloseable's throws clause to none, so try-with-resources needs no
		 * catch.
		 */
		@Override
		void close();
	}
}
