package com.zalralix.expression;

import com.zalralix.expression.contexts.MiEvaluationContext;

import java.io.Serializable;

/**
 * Stand-in for the application server's expression engine: an expression giving a value of type
 * T in an evaluation context.
 */
public interface MiExpression<T> extends Serializable {

	/**
	 * @throws McEvaluatorException if a variable or function it needs cannot be resolved
	 */
	T evaluate(MiEvaluationContext context) throws McEvaluatorException;
}
