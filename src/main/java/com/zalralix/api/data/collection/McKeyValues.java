package com.zalralix.api.data.collection;

/**
 * Key values of a record, equal by value.
 */
public final class McKeyValues extends McDataValueMap implements MiKeyValues {

	private static final long serialVersionUID = 1L;

	public McKeyValues(final MiDataValueMap values) {
		super(values);
	}

	@Override
	public boolean equalsTS(final MiKeyValues other) {
		// Same as equals: the same keys with equal values, order ignored.
		return equals(other);
	}
}
