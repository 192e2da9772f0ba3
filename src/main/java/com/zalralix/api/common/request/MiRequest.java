package com.zalralix.api.common.request;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

/**
 * A request that needs login rules applied before it runs.
 */
public interface MiRequest {

	/**
	 * Applied before the request runs; an empty set needs no rule.
	 */
	MiSet<MiKey> getLoginRules();
}
