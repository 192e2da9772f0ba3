package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Stand-in for the application server's expression engine: gives the values of variables.
 */
public interface MiVariableResolver {

	MiVariableResolver.MiLookupResult resolveVariable(MiKey variableName);

	/**
	 * The outcome of a variable lookup.
	 */
	interface MiLookupResult {

		/**
		 * @return the variable's value, none if the resolver does not know the variable
		 */
		MiOpt<McDataValue> getValue();
	}
}
