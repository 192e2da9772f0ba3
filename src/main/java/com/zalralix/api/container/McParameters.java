package com.zalralix.api.container;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValues;

/**
 * Parameters as a map of values by parameter name.
 */
public final class McParameters extends McDataValueMap implements MiParameters {

	/**
	 * Serialized form version.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Private, so instances come only from create and createCopy.
	 */
	private McParameters() {
	}

	/**
	 * @return parameters without values
	 */
	public static MiParameters create() {
		return new McParameters();
	}

	/**
	 * @return parameters holding a copy of the values
	 */
	public static MiParameters createCopy(final MiDataValues values) {
		final McParameters parameters = new McParameters();
		// Later changes to the parameters do not change the given values.
		parameters.putAll(values);
		return parameters;
	}
}
