package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Stand-in for the application server's expression engine: the variables and functions an
 * expression is evaluated with. Binding gives a new inner context; lookups ask the innermost
 * binding first.
 */
public interface MiEvaluationContext {

	MiEvaluationContext bindFunctions(MiFunctionResolver functions);

	MiEvaluationContext bindVariables(MiVariableResolver variables);

	/**
	 * @return the variable's value, none if no binding knows it
	 */
	MiOpt<McDataValue> lookupVariable(MiKey variableName);

	/**
	 * @return the function, none if no binding knows it
	 */
	MiOpt<MiEvaluable<? extends McDataValue>> lookupFunction(MiKey functionName);
}
