package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Stand-in for the application server's expression engine: a chain of variable and function
 * bindings ending in the outermost context, which knows none.
 */
public final class McEvaluationContext implements MiEvaluationContext {

	private static final MiEvaluationContext OUTERMOST = new McEvaluationContext(null, null, null);

	private final McEvaluationContext outer;
	private final MiVariableResolver variables;
	private final MiFunctionResolver functions;

	private McEvaluationContext(final McEvaluationContext outer, final MiVariableResolver variables, final MiFunctionResolver functions) {
		this.outer = outer;
		this.variables = variables;
		this.functions = functions;
	}

	public static MiEvaluationContext outermostContext() {
		return OUTERMOST;
	}

	@Override
	public MiEvaluationContext bindFunctions(final MiFunctionResolver functionResolver) {
		return new McEvaluationContext(this, null, functionResolver);
	}

	@Override
	public MiEvaluationContext bindVariables(final MiVariableResolver variableResolver) {
		return new McEvaluationContext(this, variableResolver, null);
	}

	@Override
	public MiOpt<McDataValue> lookupVariable(final MiKey variableName) {
		for (McEvaluationContext context = this; context.outer != null; context = context.outer) {
			if (context.variables != null) {
				final MiOpt<McDataValue> value = context.variables.resolveVariable(variableName).getValue();
				if (value.isDefined()) {
					return value;
				}
			}
		}
		return McOpt.none();
	}

	@Override
	public MiOpt<MiEvaluable<? extends McDataValue>> lookupFunction(final MiKey functionName) {
		for (McEvaluationContext context = this; context.outer != null; context = context.outer) {
			if (context.functions != null) {
				final MiOpt<MiEvaluable<? extends McDataValue>> function = context.functions.resolveFunction(functionName);
				if (function.isDefined()) {
					return function;
				}
			}
		}
		return McOpt.none();
	}
}
