package com.zalralix.api.data.collection;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;

/**
 * One row of record data, aligned to its record spec.
 */
public interface MiRecordData extends MiRecordDataValue {

	/**
	 * @return the value of the field, null when the spec has no such field
	 */
	McDataValue get(MiKey fieldName);

	/**
	 * @return the row reduced to the given fields, in their order
	 * @throws IllegalArgumentException when the spec lacks one of them
	 */
	MiRecordData getSubset(Iterable<MiKey> fieldNames);
}
