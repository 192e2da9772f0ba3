package com.zalralix.api.data.collection;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiMap;

import java.io.Serializable;

/**
 * Field values by field name.
 */
public interface MiDataValueMap extends MiMap<MiKey, McDataValue>, Serializable {

	/**
	 * How getSubSet treats a key the map does not hold.
	 */
	enum Mode {
		/** A missing key is an error. */
		STRICT,
		/** A missing key is left out. */
		LOOSE
	}

	/**
	 * @return a new map with the values of the given keys
	 * @throws IllegalArgumentException in STRICT mode, when a key is missing
	 */
	MiDataValueMap getSubSet(MiCollection<MiKey> keys, Mode mode);

	/**
	 * @return whether every entry of this map is in the other map with an equal value
	 */
	boolean isSubSetOf(MiDataValueMap other);
}
