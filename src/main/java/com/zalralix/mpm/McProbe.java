package com.zalralix.mpm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A timing probe: start() begins a measurement, Entry.log() logs its duration (DEBUG, logger of
 * the probe's class).
 */
public final class McProbe {

	/**
	 * The logger of the class given to create(), not of McProbe.
	 */
	private final Logger logger;
	private final String name;

	private McProbe(final Class<?> type, final String name) {
		this.logger = LoggerFactory.getLogger(type);
		this.name = name;
	}

	public static McProbe create(final Class<?> type, final String name) {
		return new McProbe(type, name);
	}

	/**
	 * The measurement starts when this is called.
	 */
	public Entry start(final String label) {
		return new Entry(label);
	}

	/**
	 * One measurement.
	 */
	public final class Entry {

		private final String label;
		/**
		 * Taken when the entry is constructed; nanoTime suits durations only, not wall-clock time.
		 */
		private final long startNanos = System.nanoTime();

		private Entry(final String label) {
			this.label = label;
		}

		/**
		 * May be called more than once; each call logs the time since start().
		 */
		public void log() {
			if (logger.isDebugEnabled()) {
				// Example: 2_500_000 ns elapsed logs 2.5 ms.
				logger.debug("{}.{} took {} ms", name, label, (System.nanoTime() - startNanos) / 1_000_000.0);
			}
		}
	}
}
