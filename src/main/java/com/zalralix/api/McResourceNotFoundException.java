package com.zalralix.api;

/**
 * A requested resource does not exist. An expected condition, so no stack trace is shown.
 */
public class McResourceNotFoundException extends McCallException {

	/**
	 * Serialized form version; the class adds no fields of its own.
	 */
	private static final long serialVersionUID = 1L;

	public McResourceNotFoundException(final String message) {
		// A missing resource is expected, so there is no cause and no trace.
		super(message, null, false);
	}
}
