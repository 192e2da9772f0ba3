package com.zalralix.expression;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;

/**
 * Stand-in for the application server's expression engine: an expression that calls a function by
 * name, with no arguments.
 */
public final class McFunctionCallExpression<T extends McDataValue> implements MiExpression<T> {

	private static final long serialVersionUID = 1L;

	private final Class<T> resultType;
	private final MiKey functionName;

	public McFunctionCallExpression(final Class<T> resultType, final MiKey functionName) {
		this.resultType = resultType;
		this.functionName = functionName;
	}

	@Override
	public T evaluate(final MiEvaluationContext context) throws McEvaluatorException {
		final MiOpt<MiEvaluable<? extends McDataValue>> function = context.lookupFunction(functionName);
		if (function.isNone()) {
			throw new McEvaluatorException("Unknown function " + functionName);
		}
		return resultType.cast(function.get().evaluate(context, McTypeSafe.<McDataValue> emptyList()));
	}
}
