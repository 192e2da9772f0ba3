package com.zalralix.expression.contexts;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Stand-in for the application server's expression engine: gives the functions expressions call.
 */
public interface MiFunctionResolver {

	MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(MiKey functionName);
}
