package com.zalralix.api.data.collection;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McArrayList;
import com.zalralix.util.typesafe.McHashMap;
import com.zalralix.util.typesafe.MiMap;

import java.util.Collection;
import java.util.Map;

/**
 * A record spec over a list of field names, with optional parent reference fields.
 */
public final class McRecordSpec extends McArrayList<MiKey> implements MiRecordSpec {

	private static final long serialVersionUID = 1L;

	private final McHashMap<MiKey, MiKey> parentReferenceFields = new McHashMap<>();

	public McRecordSpec(final Collection<MiKey> fieldNames) {
		super(fieldNames);
	}

	/**
	 * @param parentReferenceFields child field to parent field, both in fieldNames
	 */
	public McRecordSpec(final Collection<MiKey> fieldNames, final Map<MiKey, MiKey> parentReferenceFields) {
		super(fieldNames);
		this.parentReferenceFields.putAll(parentReferenceFields);
	}

	@Override
	public int[] getIndices(final Iterable<MiKey> fieldNames) throws IllegalArgumentException {
		final McArrayList<Integer> indices = new McArrayList<>();
		for (final MiKey fieldName : fieldNames) {
			final int index = indexOf(fieldName);
			if (index < 0) {
				throw new IllegalArgumentException("Field '" + fieldName + "' is not in record spec " + this);
			}
			indices.add(index);
		}
		return indices.stream().mapToInt(Integer::intValue).toArray();
	}

	@Override
	public MiMap<MiKey, MiKey> getParentReferenceFields() {
		return parentReferenceFields;
	}

	@Override
	public MiRecordSpec getSubset(final Iterable<MiKey> fieldNames) throws IllegalArgumentException {
		final McArrayList<MiKey> names = new McArrayList<>();
		for (final int index : getIndices(fieldNames)) {
			names.add(get(index));
		}
		final McHashMap<MiKey, MiKey> references = new McHashMap<>();
		for (final Map.Entry<MiKey, MiKey> reference : parentReferenceFields.entrySet()) {
			if (names.contains(reference.getKey()) && names.contains(reference.getValue())) {
				references.put(reference.getKey(), reference.getValue());
			}
		}
		return new McRecordSpec(names, references);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McRecordSpec && super.equals(obj) && parentReferenceFields.equals(((McRecordSpec) obj).parentReferenceFields);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + parentReferenceFields.hashCode();
	}
}
