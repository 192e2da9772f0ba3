package com.zalralix.api.parsers.common;

/**
 * Shared parts of the definition-file parsers.
 */
public final class McParseUtil {

	/**
	 * Not instantiable; the class only holds the exception.
	 */
	private McParseUtil() {
		// holder of the nested exception
	}

	/**
	 * A definition file could not be parsed.
	 */
	public static class McParseFailedException extends Exception {

		private static final long serialVersionUID = 1L;

		/**
		 * Checked, so callers of a parser must handle a failed definition; the cause keeps the
		 * underlying error.
		 */
		public McParseFailedException(final String message, final Throwable cause) {
			super(message, cause);
		}

		public McParseFailedException(final String message) {
			super(message);
		}
	}
}
