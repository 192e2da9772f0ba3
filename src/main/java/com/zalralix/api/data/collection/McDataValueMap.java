/*
 * A plain LinkedHashMap of field values with two set-style helpers: subset extraction by a key
 * list, and entry-wise containment.
 */
package com.zalralix.api.data.collection;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiCollection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A mutable map of field values that keeps the insertion order.
 */
public class McDataValueMap extends LinkedHashMap<MiKey, McDataValue> implements MiDataValueMap {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared empty instance; its class's readResolve hands it back after deserialization,
	 * replacing the deserialized copy.
	 */
	public static final MiDataValueMap EMPTY = new McEmptyDataValueMap();

	public McDataValueMap() {
	}

	public McDataValueMap(final Map<MiKey, ? extends McDataValue> values) {
		super(values);
	}

	@Override
	public MiDataValueMap getSubSet(final MiCollection<MiKey> keys, final Mode mode) {
		final McDataValueMap subSet = new McDataValueMap();
		for (final MiKey key : keys) {
			// containsKey rather than get, so a key mapped to null is still copied. E.g. map {a,b}
			// with keys [b,c]: STRICT throws at c, LOOSE returns {b}.
			if (containsKey(key)) {
				subSet.put(key, get(key));
			} else if (mode == Mode.STRICT) {
				throw new IllegalArgumentException("No value for '" + key + "' in " + this);
			}
		}
		return subSet;
	}

	@Override
	public boolean isSubSetOf(final MiDataValueMap other) {
		// Entry containment compares keys and values by McDataValue.equals; an empty map is a
		// subset of any map.
		return other.entrySet().containsAll(entrySet());
	}

	private static final class McEmptyDataValueMap extends McDataValueMap {
		private static final long serialVersionUID = 1L;

		private Object readResolve() {
			return EMPTY;
		}
	}
}
