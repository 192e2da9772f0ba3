package com.zalralix.api.parsers.mcpl;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.api.configuration.client.MiClientPreferenceSpec;
import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MCPL parser. A client preference file is small XML:
 * {@code <clientPreference><setting name="..." value="..."/>...</clientPreference>}; values are
 * taken as written (the evaluation context is not used).
 */
public final class McClientPreferenceParser implements MiClientPreferenceParser {

	private McClientPreferenceParser() {
	}

	public static MiClientPreferenceParser create() {
		return new McClientPreferenceParser();
	}

	@Override
	public MiClientPreference parse(final MiClientPreferenceSpec spec, final MiEvaluationContext context) {
		final MiMap<MiKey, McClientPreferenceSetting> settings = McTypeSafe.createHashMap();
		try {
			for (final Element setting : McXmlReader.children(McXmlReader.parse(spec.getResource().getContents(), "clientPreference"), "setting")) {
				final MiKey name = McKey.key(setting.getAttribute("name"));
				settings.putTS(name, new McClientPreferenceSetting(name, setting.getAttribute("value")));
			}
		} catch (final McParseUtil.McParseFailedException e) {
			throw McError.create("Client preference specification cannot be parsed: " + spec.getResource().getOriginDescriptor(), e);
		}
		return () -> settings;
	}
}
