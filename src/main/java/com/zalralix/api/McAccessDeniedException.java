package com.zalralix.api;

/**
 * Access to a resource was denied. An expected condition, so no stack trace is shown.
 */
public class McAccessDeniedException extends McCallException {

	/**
	 * Serialized form version; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public McAccessDeniedException(final String message) {
		// No cause is passed and the stack trace is hidden, so only the message reaches the user.
		super(message, null, false);
	}
}
