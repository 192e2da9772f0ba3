package com.zalralix.api.data.collection;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.io.Serializable;

/**
 * The ordered field names (columns) of record data.
 */
public interface MiRecordSpec extends MiList<MiKey>, Serializable {

	/**
	 * @return the column index of each given field
	 * @throws IllegalArgumentException when a field is not in the spec
	 */
	int[] getIndices(Iterable<MiKey> fieldNames) throws IllegalArgumentException;

	/**
	 * @return for rows of a tree-structured table, each field that refers to the parent row mapped
	 *         to the parent's field it refers to
	 */
	MiMap<MiKey, MiKey> getParentReferenceFields();

	/**
	 * @return a spec of the given fields, in their order
	 * @throws IllegalArgumentException when a field is not in the spec
	 */
	MiRecordSpec getSubset(Iterable<MiKey> fieldNames) throws IllegalArgumentException;
}
