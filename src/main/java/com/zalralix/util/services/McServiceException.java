/*
 * Checked exception with a message and an optional cause, so callers must handle a service that
 * cannot be provided.
 */
package com.zalralix.util.services;

/**
 * A service could not be provided.
 */
public class McServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public McServiceException(final String message) {
		super(message);
	}

	public McServiceException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
