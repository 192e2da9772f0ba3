package com.zalralix.api.data.recordvalue.internal;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordDataValue;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;

import java.util.Arrays;

/**
 * One row of values in the column order of its record spec; immutable.
 */
public final class McRecordData implements MiRecordData {

	private static final long serialVersionUID = 1L;

	private final MiRecordSpec recordSpec;
	/**
	 * Same length and order as the spec's fields: values[i] belongs to recordSpec.get(i).
	 */
	private final McDataValue[] values;

	/**
	 * Takes, for each field of the spec, the map's value (null when the map has none).
	 */
	public McRecordData(final MiRecordSpec recordSpec, final MiDataValueMap values) {
		this.recordSpec = recordSpec;
		this.values = new McDataValue[recordSpec.size()];
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] = values.get(recordSpec.get(i));
		}
	}

	/**
	 * Takes, for each field of the spec, the value of that field in the given row data.
	 */
	public McRecordData(final MiRecordSpec recordSpec, final MiRecordDataValue values) {
		this.recordSpec = recordSpec;
		this.values = new McDataValue[recordSpec.size()];
		for (int i = 0; i < this.values.length; i++) {
			// The source must be MiRecordData. Any other MiRecordDataValue fails with a
			// ClassCastException.
			this.values[i] = ((MiRecordData) values).get(recordSpec.get(i));
		}
	}

	@Override
	public McDataValue get(final MiKey fieldName) {
		final int index = recordSpec.indexOf(fieldName);
		// Fields outside the spec give null, just like fields whose value is null.
		return index < 0 ? null : values[index];
	}

	@Override
	public MiRecordData getSubset(final Iterable<MiKey> fieldNames) {
		// Passes itself as the source, so values are looked up by name in the subset spec's order.
		return new McRecordData(recordSpec.getSubset(fieldNames), this);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McRecordData)) {
			return false;
		}
		final McRecordData other = (McRecordData) obj;
		// Values are compared position by position, together with the spec.
		return recordSpec.equals(other.recordSpec) && Arrays.equals(values, other.values);
	}

	@Override
	public int hashCode() {
		return 31 * recordSpec.hashCode() + Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		// Shows only the values, not the field names.
		return Arrays.toString(values);
	}
}
