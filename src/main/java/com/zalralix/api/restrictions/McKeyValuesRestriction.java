/*
 * Restriction that matches records on a set of field values; it keeps them in its own map and
 * compares restrictions by that map.
 */
package com.zalralix.api.restrictions;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;

/**
 * Selects the records holding all the given field values.
 */
public final class McKeyValuesRestriction implements MiRestriction {

	private static final long serialVersionUID = 1L;

	private final MiDataValueMap keyValues;

	public McKeyValuesRestriction(final MiDataValueMap keyValues) {
		// A new McDataValueMap is built here, so the field never refers to the caller's map object
		// itself.
		this.keyValues = new McDataValueMap(keyValues);
	}

	public MiDataValueMap getKeyValues() {
		return keyValues;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McKeyValuesRestriction && keyValues.equals(((McKeyValuesRestriction) obj).keyValues);
	}

	@Override
	public int hashCode() {
		return keyValues.hashCode();
	}

	@Override
	public String toString() {
		return "KeyValues" + keyValues;
	}
}
