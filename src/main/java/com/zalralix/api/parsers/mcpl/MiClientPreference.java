package com.zalralix.api.parsers.mcpl;

import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiMap;

/**
 * A parsed client preference specification: its settings by name.
 */
public interface MiClientPreference {

	/**
	 * Settings by name, so each name occurs at most once.
	 */
	MiMap<MiKey, McClientPreferenceSetting> getSettings();
}
