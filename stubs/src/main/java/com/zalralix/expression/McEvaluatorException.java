package com.zalralix.expression;

/**
 * Stand-in for the application server's expression engine: an expression could not be evaluated.
 */
public class McEvaluatorException extends Exception {

	private static final long serialVersionUID = 1L;

	public McEvaluatorException(final String message) {
		super(message);
	}
}
