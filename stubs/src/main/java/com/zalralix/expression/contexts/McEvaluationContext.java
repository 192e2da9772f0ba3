package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Stand-in for the application server's expression engine: a chain of variable bindings ending in
 * the outermost context, which knows no variables. The stand-in's expressions call no functions,
 * so function bindings are not kept.
 */
public final class McEvaluationContext implements MiEvaluationContext {

	private static final MiEvaluationContext OUTERMOST = new McEvaluationContext(null, null);

	private final McEvaluationContext outer;
	private final MiVariableResolver variables;

	private McEvaluationContext(final McEvaluationContext outer, final MiVariableResolver variables) {
		this.outer = outer;
		this.variables = variables;
	}

	public static MiEvaluationContext outermostContext() {
		return OUTERMOST;
	}

	@Override
	public MiEvaluationContext bindFunctions(final MiFunctionResolver functionResolver) {
		return this;
	}

	@Override
	public MiEvaluationContext bindVariables(final MiVariableResolver variableResolver) {
		return new McEvaluationContext(this, variableResolver);
	}

	@Override
	public MiOpt<McDataValue> lookupVariable(final MiKey variableName) {
		for (McEvaluationContext context = this; context.variables != null; context = context.outer) {
			final MiOpt<McDataValue> value = context.variables.resolveVariable(variableName).getValue();
			if (value.isDefined()) {
				return value;
			}
		}
		return McOpt.none();
	}
}
