package com.zalralix.api;

/**
 * Checked exception of a call into the coupling: carries a message for the user and whether the
 * failure is unexpected enough to show (and log) its stack trace.
 */
public class McCallException extends Exception {

	/**
	 * Serialized form version; bump it when the fields change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Decided once in the constructor; wrapping keeps the choice of a wrapped McCallException.
	 */
	private final boolean showStackTrace;

	/**
	 * A failure the code itself detected and described; no stack trace is shown.
	 */
	public McCallException(final String message) {
		this(message, null, false);
	}

	/**
	 * The stack trace is shown unless the cause is a McCallException that hides its own.
	 */
	public McCallException(final String message, final Throwable cause) {
		// A foreign cause, or no cause at all, shows the trace. A McCallException cause passes on
		// its own choice, so an expected failure stays quiet when it is rewrapped.
		this(message, cause, !(cause instanceof McCallException) || ((McCallException)cause).showStackTrace());
	}

	public McCallException(final String message, final Throwable cause, final boolean showStackTrace) {
		super(message, cause);
		this.showStackTrace = showStackTrace;
	}

	/**
	 * @return the throwable itself when it is a McCallException, otherwise a McCallException
	 *         wrapping it
	 */
	public static McCallException createFrom(final Throwable throwable) {
		// The message is the throwable's own message, else its class name, else "Unknown error"
		// for null.
		return createFrom(throwable, describe(throwable));
	}

	/**
	 * @return the throwable itself when it is a McCallException, otherwise the given exception
	 */
	public static McCallException createFrom(final Throwable throwable, final McCallException otherwise) {
		// The check is false for null, so a null throwable gets the fallback.
		if (throwable instanceof McCallException) {
			return (McCallException)throwable;
		}
		return otherwise;
	}

	/**
	 * @return the throwable itself when it is a McCallException, otherwise a McCallException with
	 *         the given message wrapping it
	 */
	public static McCallException createFrom(final Throwable throwable, final String message) {
		if (throwable instanceof McCallException) {
			return (McCallException)throwable;
		}
		// This goes through the two-argument constructor, so the trace is shown unless the cause
		// hides it.
		return new McCallException(message, throwable);
	}

	/**
	 * @return the message meant for the user
	 */
	public String getMsg() {
		return getMessage();
	}

	public boolean showStackTrace() {
		return showStackTrace;
	}

	/**
	 * Never returns null, so the user message is never empty of meaning.
	 */
	private static String describe(final Throwable throwable) {
		if (throwable == null) {
			return "Unknown error";
		}
		return throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getName();
	}
}
