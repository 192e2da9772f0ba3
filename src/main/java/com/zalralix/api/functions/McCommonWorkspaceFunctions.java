package com.zalralix.api.functions;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * Names of the functions workspace expressions may call on a pane.
 */
public final class McCommonWorkspaceFunctions {

	/** True when the pane holds no rows. */
	public static final MiKey HAS_NO_RECORDS_FUNCTION_NAME = McKey.key("hasNoRecords");
	/** True when the pane has no fields (is unseeded). */
	public static final MiKey HAS_NO_SEED_FUNCTION_NAME = McKey.key("hasNoSeed");

	/**
	 * Only a holder of the function names; never instantiated.
	 */
	private McCommonWorkspaceFunctions() {
	}
}
