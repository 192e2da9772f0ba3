package com.zalralix.expression;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the application server's expression engine: the constant conditions TRUE and
 * FALSE, and the condition that variables have given values.
 */
public final class McExpressionUtil {

	public static final MiExpression<McBooleanDataValue> TRUE = new McConstantExpression<>(McBooleanDataValue.TRUE);
	public static final MiExpression<McBooleanDataValue> FALSE = new McConstantExpression<>(McBooleanDataValue.FALSE);

	private McExpressionUtil() {
		// static factory
	}

	/**
	 * @return the condition that every key, read as a variable, equals its value (TRUE for an
	 *         empty map)
	 */
	public static MiExpression<McBooleanDataValue> createExpressionFromKeyValueMap(final MiMap<MiKey, ? extends McDataValue> keyValues) {
		return new McKeyValueExpression(new LinkedHashMap<MiKey, McDataValue>(keyValues));
	}

	private static final class McKeyValueExpression implements MiExpression<McBooleanDataValue> {
		private static final long serialVersionUID = 1L;

		private final LinkedHashMap<MiKey, McDataValue> keyValues;

		McKeyValueExpression(final LinkedHashMap<MiKey, McDataValue> keyValues) {
			this.keyValues = keyValues;
		}

		@Override
		public McBooleanDataValue evaluate(final MiEvaluationContext context) throws McEvaluatorException {
			boolean result = true;
			for (final Map.Entry<MiKey, McDataValue> entry : keyValues.entrySet()) {
				final MiOpt<McDataValue> value = context.lookupVariable(entry.getKey());
				if (value.isNone()) {
					throw new McEvaluatorException("Unknown variable " + entry.getKey());
				}
				result &= value.get().equals(entry.getValue());
			}
			return McBooleanDataValue.create(result);
		}

		@Override
		public boolean equals(final Object obj) {
			return obj instanceof McKeyValueExpression && keyValues.equals(((McKeyValueExpression) obj).keyValues);
		}

		@Override
		public int hashCode() {
			return keyValues.hashCode();
		}
	}
}
