package com.zalralix.api.parsers.mcpl;

import com.zalralix.api.configuration.client.MiClientPreferenceSpec;
import com.zalralix.expression.contexts.MiEvaluationContext;

/**
 * Parses a client preference specification (MCPL) into its settings.
 */
public interface MiClientPreferenceParser {

	/**
	 * The evaluation context is passed in, so one spec may give different settings per context.
	 */
	MiClientPreference parse(MiClientPreferenceSpec spec, MiEvaluationContext context);
}
