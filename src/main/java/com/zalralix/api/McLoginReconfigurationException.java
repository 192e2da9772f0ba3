package com.zalralix.api;

/**
 * Thrown when applying login rules needs the login configuration to be set up again.
 */
public class McLoginReconfigurationException extends Exception {

	/**
	 * Serialized form version.
	 */
	private static final long serialVersionUID = 1L;

	public McLoginReconfigurationException(final String message) {
		super(message);
	}
}
