package com.zalralix.api.data.collection;

/**
 * The values that identify a record.
 */
public interface MiKeyValues extends MiDataValueMap {

	/**
	 * Typed form of equals that takes key values only.
	 */
	boolean equalsTS(MiKeyValues other);
}
