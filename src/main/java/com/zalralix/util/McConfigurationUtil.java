package com.zalralix.util;

/**
 * Base of configuration utilities: settings come from system properties.
 */
public class McConfigurationUtil {

	protected McConfigurationUtil() {
	}

	/**
	 * @return the system property of the key, else the default value, as a key
	 */
	protected static MiKey getConfigurationSetting(final String key, final String defaultValue) {
		// If the property is unset and the default is null, McKey.key throws NullPointerException.
		return McKey.key(System.getProperty(key, defaultValue));
	}
}
