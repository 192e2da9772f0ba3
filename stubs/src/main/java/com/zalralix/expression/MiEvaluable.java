package com.zalralix.expression;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.typesafe.MiList;

/**
 * Stand-in for the application server's expression engine: a function that expressions can
 * call.
 */
public interface MiEvaluable<T extends McDataValue> {

	T evaluate(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException;
}
