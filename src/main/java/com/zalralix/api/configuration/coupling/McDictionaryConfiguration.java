package com.zalralix.api.configuration.coupling;

/**
 * Dictionary configuration; EMPTY names no dictionaries and is the default of a coupling
 * configuration.
 */
public final class McDictionaryConfiguration implements MiDictionaryConfiguration {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the only instance the private constructor allows.
	 */
	public static final MiDictionaryConfiguration EMPTY = new McDictionaryConfiguration();

	private McDictionaryConfiguration() {
	}
}
