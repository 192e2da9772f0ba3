/*
 * Runtime exception whose static factories build, but do not throw, McError instances with fixed
 * or prefixed messages. The protected constructor lets subclasses reuse the message-and-cause
 * form.
 */
package com.zalralix.util.errorhandling;

/**
 * Unchecked error of the platform; the factories return it for the caller to throw.
 */
public class McError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	protected McError(final String message, final Throwable cause) {
		super(message, cause);
	}

	public static McError create(final String message) {
		return new McError(message, null);
	}

	public static McError create(final String message, final Throwable cause) {
		return new McError(message, cause);
	}

	public static McError create(final Throwable cause) {
		// The message is the cause's toString, or "null" when the cause is null.
		return new McError(String.valueOf(cause), cause);
	}

	public static McError createNotSupported() {
		return new McError("Not supported", null);
	}

	public static McError createNotSupported(final String message) {
		return new McError("Not supported: " + message, null);
	}

	public static McError createNullPointerException(final String message) {
		// Attaches a NullPointerException with the same message as the cause, so searches of the
		// cause chain for that type find it.
		return new McError(message, new NullPointerException(message));
	}

	public static McError createUnreachableCode() {
		return new McError("Unreachable code reached", null);
	}
}
