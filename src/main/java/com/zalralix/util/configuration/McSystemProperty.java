package com.zalralix.util.configuration;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * System properties the coupling reads.
 */
public enum McSystemProperty {
	/** Network timeout in seconds */
	NETWORK_TIMEOUT("com.zalralix.network.timeout"),
	/** Block size of the client's compressed RMI streams, in bytes */
	CLIENT_RMI_COMPRESSION_BUFFER_SIZE("com.zalralix.client.rmi.compression.buffer.size");

	private final String propertyName;

	McSystemProperty(final String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * @return the property's integer value, none if it is not set or not an integer
	 */
	public static MiOpt<Integer> getInteger(final McSystemProperty property) {
		// Integer.getInteger gives null for an unset or unparsable property, which becomes none.
		// Hex and octal forms are accepted, as by Integer.decode.
		return McOpt.opt(Integer.getInteger(property.propertyName));
	}
}
