package com.zalralix.api;

/**
 * Navigation to a record failed. An expected condition, so no stack trace is shown.
 */
public class McNavigationFailedException extends McCallException {

	/**
	 * Serialized form version; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public McNavigationFailedException(final String message) {
		// There is no cause and the trace is hidden, so only the message reaches the user.
		super(message, null, false);
	}
}
