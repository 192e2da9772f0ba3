package com.zalralix.api.data.collection;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

/**
 * The values of one record by field name.
 */
public interface MiRecordValue extends MiDataValueMap {

	/**
	 * @return a new map with all values
	 */
	MiDataValueMap copyValues();

	/**
	 * @return a new map with the values of the given fields
	 * @throws IllegalArgumentException when the record lacks one of them
	 */
	MiDataValueMap copyValues(MiList<MiKey> fieldNames);

	/**
	 * @return the values of the given fields, none when the record lacks one of them
	 */
	MiOpt<MiDataValueMap> copyValuesOpt(MiList<MiKey> fieldNames);
}
