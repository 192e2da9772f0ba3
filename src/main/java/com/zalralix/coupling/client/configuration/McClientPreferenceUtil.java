/*
 * Loads the "ClientPreference" MCPL resource through the caching resource provider, parses it in
 * the outermost evaluation context, and keeps the result as an optional in a lazy reference so
 * that a missing resource can be told apart from a parsed one. getSetting asks hasSetting first
 * and reads the parsed settings only when the preference exists and holds the key; otherwise it
 * returns none. getClientPreference stands apart: it fetches the raw, unparsed resource from a
 * provider the caller passes in.
 */
package com.zalralix.coupling.client.configuration;

import com.zalralix.api.McCallException;
import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.api.cache.McCachingResourceProvider;
import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.api.configuration.client.McClientPreferenceSpec;
import com.zalralix.api.configuration.client.MiClientPreferenceSpec;
import com.zalralix.api.parsers.mcpl.McClientPreferenceParser;
import com.zalralix.api.parsers.mcpl.MiClientPreference;
import com.zalralix.api.parsers.mcpl.MiClientPreferenceParser;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.McLazyReference;
import com.zalralix.util.McOpt;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiLazyReference;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McClientPreferenceUtil {

	/**
	 * Supplies the value of INSTANCE. Only a missing resource is caught and turned into none,
	 * which makes the class fall back to predefined values; anything else thrown by lookup or
	 * parsing leaves initialize.
	 */
	private static final class McClientPreferenceInitializer implements MiReference.MiInitializer<MiOpt<MiClientPreference>> {

		@Override
		public MiOpt<MiClientPreference> initialize() throws Error {
			try {
				final MiResourceProvider resourceProvider = McCachingResourceProvider.getResourceProvider();
				final McFileResource clientPreferenceResource = resourceProvider.getResource(CLIENT_PREFERENCE_NAME, MeResourceType.MCPL);
				final MiClientPreferenceSpec clientPreferenceSpec = new McClientPreferenceSpec(clientPreferenceResource);

				final MiClientPreferenceParser parser = McClientPreferenceParser.create();
				return McOpt.opt(parser.parse(clientPreferenceSpec, McEvaluationContext.outermostContext()));
			} catch(final McResourceNotFoundException e) {
				if(logger.isDebugEnabled()) {
					logger.debug("Client preference specification is not present for the system, will be using predefined preference values");
				}
				return McOpt.none();
			}
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(McClientPreferenceUtil.class);

	private static final MiKey CLIENT_PREFERENCE_NAME = McKey.key("ClientPreference");

	private static final MiLazyReference<MiOpt<MiClientPreference>> INSTANCE = McLazyReference.create(new McClientPreferenceInitializer());

	/**
	 * Unlike INSTANCE, this uses the caller's provider and returns the file itself, without
	 * parsing it or keeping the result.
	 */
	public static final McFileResource getClientPreference(final MiResourceProvider resourceProvider) throws McCallException {
		return resourceProvider.getResource(CLIENT_PREFERENCE_NAME, MeResourceType.MCPL);
	}

	private McClientPreferenceUtil() {
	}

	public static MiOpt<McClientPreferenceSetting> getSetting(final MiKey name) {
		// The hasSetting guard makes sure the two get calls never run on an undefined optional.
		// For example, with no ClientPreference resource, or a key the file lacks, the result is
		// none rather than an exception.
		return hasSetting(name) ? McOpt.opt(INSTANCE.get().get().getSettings().getTS(name)) : McOpt.none();
	}

	/**
	 * True only when the preference was parsed and its settings contain the key.
	 */
	private static boolean hasSetting(final MiKey name) {
		if(INSTANCE.get().isDefined()) {
			if(INSTANCE.get().get().getSettings().containsKeyTS(name)) {
				return true;
			}
		}
		return false;
	}

}
