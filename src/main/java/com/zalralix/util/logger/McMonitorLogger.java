package com.zalralix.util.logger;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitor log over slf4j: an entry collects named values, logs when entered and when closed (with
 * its duration and any error). Audit entries log at INFO, others at DEBUG. Nothing here throws.
 */
public class McMonitorLogger {

	private static final Logger logger = LoggerFactory.getLogger(McMonitorLogger.class);

	/**
	 * One monitored operation; close it when the operation ends (try-with-resources).
	 */
	public interface LogEntry extends AutoCloseable {

		LogEntry info(String name, Object value);

		LogEntry enter();

		LogEntry audit(boolean audit);

		void error(Throwable error);

		@Override
		void close();
	}

	public LogEntry entry(final String name) {
		return new McLogEntry(name);
	}

	/**
	 * Logs data sent in for the monitor log.
	 */
	public void exit(final MiMonitorLogData<?> data) {
		// slf4j calls the data's toString only when INFO is enabled, so lazy data is not computed
		// otherwise.
		logger.info("MONITOR {}", data);
	}

	private static final class McLogEntry implements LogEntry {

		private final String name;
		/**
		 * Values keep the order they were added in. A repeated name replaces the value but keeps
		 * its first position.
		 */
		private final Map<String, Object> values = new LinkedHashMap<>();
		private boolean audit;
		/**
		 * The duration counts from enter() when it was called, else from entry().
		 */
		private long startNanos;
		private Throwable error;

		McLogEntry(final String name) {
			this.name = name;
			this.startNanos = System.nanoTime();
		}

		@Override
		public LogEntry info(final String valueName, final Object value) {
			values.put(valueName, value);
			return this;
		}

		@Override
		public LogEntry enter() {
			startNanos = System.nanoTime();
			// Only values added before enter() appear here. Later ones show up only in the EXIT
			// line.
			log("ENTER {} {}", name, values);
			return this;
		}

		@Override
		public LogEntry audit(final boolean auditEntry) {
			this.audit = auditEntry;
			return this;
		}

		@Override
		public void error(final Throwable failure) {
			this.error = failure;
		}

		@Override
		public void close() {
			// Integer division truncates: 1,999,999 ns gives 1 ms. nanoTime differences do not
			// follow wall-clock changes.
			final long millis = (System.nanoTime() - startNanos) / 1_000_000;
			if (error != null) {
				// Only the error's toString is logged, without a stack trace.
				log("EXIT {} {} after {} ms FAILED: {}", name, values, millis, error.toString());
			} else {
				log("EXIT {} {} after {} ms", name, values, millis);
			}
		}

		private void log(final String format, final Object... arguments) {
			// The level is read at each call, so audit(true) after enter() logs ENTER at DEBUG and
			// EXIT at INFO.
			if (audit) {
				logger.info(format, arguments);
			} else {
				logger.debug(format, arguments);
			}
		}
	}
}
