package com.zalralix.api.configuration.client;

import com.zalralix.util.MiKey;

import java.io.Serializable;

/**
 * One named setting of the client preference specification (MCPL) with its value.
 */
public class McClientPreferenceSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MiKey name;
	private final String value;

	public McClientPreferenceSetting(final MiKey name, final String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Formats as name=value, for example name Width with value 80 gives "Width=80"; a null value
	 * prints as "null".
	 */
	@Override
	public String toString() {
		return name.asString() + "=" + value;
	}
}
