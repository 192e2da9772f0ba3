package com.zalralix.api.parsers.mcpl;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.api.configuration.client.MiClientPreferenceSpec;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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
			final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(spec.getResource().getContents())).getDocumentElement();
			final NodeList nodes = root.getElementsByTagName("setting");
			for (int i = 0; i < nodes.getLength(); i++) {
				final Element setting = (Element) nodes.item(i);
				final MiKey name = McKey.key(setting.getAttribute("name"));
				settings.putTS(name, new McClientPreferenceSetting(name, setting.getAttribute("value")));
			}
		} catch (final Exception e) {
			throw McError.create("Client preference specification cannot be parsed: " + spec.getResource().getOriginDescriptor(), e);
		}
		return () -> settings;
	}
}
