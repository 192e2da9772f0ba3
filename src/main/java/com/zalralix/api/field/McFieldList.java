/*
 * Collects the names of field descriptors as they are added and hands them out as a list in the
 * order they were added.
 */
package com.zalralix.api.field;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * A field list that keeps the names of the fields added.
 */
public final class McFieldList implements MiFieldList {

	private static final long serialVersionUID = 1L;

	private final MiList<MiKey> fieldNames = McTypeSafe.createArrayList();

	public void add(final MiFieldDescriptor field) {
		// Only the name is kept; the descriptor itself is not stored.
		fieldNames.add(field.getName());
	}

	@Override
	public MiList<MiKey> getFieldNames() {
		return McTypeSafe.createArrayList(fieldNames);
	}

	@Override
	public String toString() {
		return fieldNames.toString();
	}
}
