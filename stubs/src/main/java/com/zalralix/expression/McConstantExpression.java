package com.zalralix.expression;

import com.zalralix.expression.contexts.MiEvaluationContext;

/**
 * Stand-in for the application server's expression engine: an expression that is a constant
 * value.
 */
public final class McConstantExpression<T> implements MiExpression<T> {

	private static final long serialVersionUID = 1L;

	private final T value;

	public McConstantExpression(final T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	@Override
	public T evaluate(final MiEvaluationContext context) {
		return value;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McConstantExpression && value.equals(((McConstantExpression<?>) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
