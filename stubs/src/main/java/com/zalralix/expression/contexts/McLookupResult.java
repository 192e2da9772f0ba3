package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Stand-in for the application server's expression engine: the outcome of a variable lookup.
 */
public final class McLookupResult implements MiVariableResolver.MiLookupResult {

	private final MiOpt<McDataValue> value;

	private McLookupResult(final MiOpt<McDataValue> value) {
		this.value = value;
	}

	/**
	 * @return the result holding the value; a null value means the variable is unknown
	 */
	public static MiVariableResolver.MiLookupResult value(final McDataValue value) {
		return new McLookupResult(McOpt.opt(value));
	}

	@Override
	public MiOpt<McDataValue> getValue() {
		return value;
	}
}
