/*
 * Static checks that throw McError when a condition fails or a value is null.
 */
package com.zalralix.util.errorhandling;

import com.zalralix.util.MiOpt;

import org.slf4j.helpers.MessageFormatter;

/**
 * Assertions that throw McError when they fail. Messages may hold "{}" placeholders, filled
 * from the arguments.
 */
public final class McAssert {

	private McAssert() {
	}

	public static void assertTrue(final boolean condition, final String message, final Object... arguments) {
		if (!condition) {
			// The slf4j formatter fills each {} in turn, so assertTrue(false, "bad {}", 5) throws
			// with the message "bad 5". The message is only built when the check fails.
			throw McError.create(MessageFormatter.arrayFormat(message, arguments).getMessage());
		}
	}

	public static void assertNotNull(final Object object, final String message) {
		if (object == null) {
			throw McError.createNullPointerException(message);
		}
	}

	public static void assertDefined(final MiOpt<?> opt, final String message, final Object... arguments) {
		assertTrue(opt.isDefined(), message, arguments);
	}
}
