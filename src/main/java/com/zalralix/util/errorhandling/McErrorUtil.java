package com.zalralix.util.errorhandling;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.slf4j.Logger;

/**
 * Helpers for throwables and their cause chains.
 */
public final class McErrorUtil {

	private McErrorUtil() {
	}

	/**
	 * @return the first throwable of the given type in the cause chain, starting with the
	 *         throwable itself
	 */
	public static <T extends Throwable> MiOpt<T> getCause(final Throwable throwable, final Class<T> type) {
		Throwable current = throwable;
		while (current != null) {
			// isInstance also matches subtypes. The walk starts at the throwable itself, and a
			// null throwable gives none.
			if (type.isInstance(current)) {
				return McOpt.opt(type.cast(current));
			}
			current = current.getCause();
		}
		return McOpt.none();
	}

	public static boolean isCausedBy(final Throwable throwable, final Class<? extends Throwable> type) {
		return getCause(throwable, type).isDefined();
	}

	public static void log(final Logger logger, final Throwable throwable, final String message) {
		// Logs at ERROR with the throwable's stack trace.
		logger.error(message, throwable);
	}
}
