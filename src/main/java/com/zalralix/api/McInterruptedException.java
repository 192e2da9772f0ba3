package com.zalralix.api;

/**
 * An action was interrupted before it completed. An expected condition, so no stack trace is shown.
 */
public class McInterruptedException extends McCallException {

	/**
	 * Serialized form version; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public McInterruptedException(final String message) {
		// Interruption is expected, so there is no cause and no trace.
		super(message, null, false);
	}
}
