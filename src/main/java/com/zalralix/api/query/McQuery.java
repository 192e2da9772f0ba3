/*
 * Wraps an optional boolean expression as a query. A null expression stands for the empty query,
 * and equality, hashing and printing all follow the expression.
 */
package com.zalralix.api.query;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.util.Objects;

/**
 * A query over a boolean expression; the empty query has none and selects every record.
 */
public final class McQuery implements MiQuery {

	private static final long serialVersionUID = 1L;

	/**
	 * Built on a null expression, which the other members treat as having no condition.
	 */
	private static final McQuery EMPTY = new McQuery(null);

	private final MiExpression<McBooleanDataValue> expression;

	private McQuery(final MiExpression<McBooleanDataValue> expression) {
		this.expression = expression;
	}

	public static MiQuery create(final MiExpression<McBooleanDataValue> expression) {
		return new McQuery(expression);
	}

	public static MiQuery empty() {
		return EMPTY;
	}

	public MiOpt<MiExpression<McBooleanDataValue>> getExpression() {
		return McOpt.opt(expression);
	}

	@Override
	public boolean equals(final Object obj) {
		// Objects.equals makes any two queries with null expressions equal, so create(null) equals
		// empty() even though it is a different instance.
		return obj instanceof McQuery && Objects.equals(expression, ((McQuery) obj).expression);
	}

	@Override
	public int hashCode() {
		// Gives 0 for the empty query, which keeps it consistent with equals.
		return Objects.hashCode(expression);
	}

	@Override
	public String toString() {
		return expression == null ? "<empty query>" : expression.toString();
	}
}
