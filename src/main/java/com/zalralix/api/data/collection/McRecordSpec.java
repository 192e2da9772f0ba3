/*
 * A list of field names that maps names to column positions. getSubset is built on getIndices, so
 * both fail the same way on an unknown name.
 */
package com.zalralix.api.data.collection;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McArrayList;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.Collection;

/**
 * A record spec over a list of field names; its rows have no parent reference fields.
 */
public final class McRecordSpec extends McArrayList<MiKey> implements MiRecordSpec {

	private static final long serialVersionUID = 1L;

	public McRecordSpec(final Collection<MiKey> fieldNames) {
		super(fieldNames);
	}

	@Override
	public int[] getIndices(final Iterable<MiKey> fieldNames) throws IllegalArgumentException {
		final McArrayList<Integer> indices = new McArrayList<>();
		for (final MiKey fieldName : fieldNames) {
			// indexOf gives the first match, so a name listed twice in the spec maps to its first
			// column. E.g. spec [a,b,c] with names [c,a] gives [2,0].
			final int index = indexOf(fieldName);
			if (index < 0) {
				// The first unknown name aborts the whole call, and no partial array is returned.
				throw new IllegalArgumentException("Field '" + fieldName + "' is not in record spec " + this);
			}
			indices.add(index);
		}
		return indices.stream().mapToInt(Integer::intValue).toArray();
	}

	@Override
	public MiMap<MiKey, MiKey> getParentReferenceFields() {
		return McTypeSafe.emptyMap();
	}

	@Override
	public MiRecordSpec getSubset(final Iterable<MiKey> fieldNames) throws IllegalArgumentException {
		final McArrayList<MiKey> names = new McArrayList<>();
		for (final int index : getIndices(fieldNames)) {
			names.add(get(index));
		}
		return new McRecordSpec(names);
	}
}
