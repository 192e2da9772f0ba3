package com.zalralix.expression.analysis;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.McConstantExpression;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;

/**
 * Stand-in for the application server's expression analysis: tells whether an expression is a
 * constant, after evaluating what the context allows.
 */
public final class McExpressionAnalyzer {

	private final MiExpression<?> expression;

	public McExpressionAnalyzer(final MiExpression<?> expression) {
		this.expression = expression;
	}

	/**
	 * @return an analyzer of the expression reduced to its value, or of the expression as it is
	 *         when the context cannot evaluate it
	 */
	public McExpressionAnalyzer partiallyEvaluateWithoutErrorHandling(final MiEvaluationContext context) {
		if (expression instanceof McConstantExpression) {
			return this;
		}
		try {
			return new McExpressionAnalyzer(new McConstantExpression<Object>(expression.evaluate(context)));
		} catch (final McEvaluatorException e) {
			return this;
		}
	}

	/**
	 * @return whether the expression is the constant value
	 */
	public boolean isConstantValue(final McDataValue value) {
		return expression instanceof McConstantExpression && ((McConstantExpression<?>) expression).getValue().equals(value);
	}
}
