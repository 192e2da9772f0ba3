package com.zalralix.api.data.collection;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

/**
 * A mutable record value.
 */
public final class McRecordValue extends McDataValueMap implements MiRecordValue {

	private static final long serialVersionUID = 1L;

	private McRecordValue() {
	}

	/**
	 * @return a new record without values
	 */
	public static MiRecordValue create() {
		return new McRecordValue();
	}

	/**
	 * The instance key is a separate key a record may carry beside its field values. Records of
	 * this coupling carry none, so callers fall back to the key fields.
	 */
	public static MiOpt<MiRecordValue> getInstanceKey(final MiRecordValue record) {
		return McOpt.none();
	}

	@Override
	public MiDataValueMap copyValues() {
		// A plain McDataValueMap, not a record; later changes to this record do not show in it.
		return new McDataValueMap(this);
	}

	@Override
	public MiDataValueMap copyValues(final MiList<MiKey> fieldNames) {
		return getSubSet(fieldNames, Mode.STRICT);
	}

	@Override
	public MiOpt<MiDataValueMap> copyValuesOpt(final MiList<MiKey> fieldNames) {
		// Checks first, so a missing field gives none instead of the IllegalArgumentException of
		// copyValues.
		return keySet().containsAll(fieldNames) ? McOpt.opt(copyValues(fieldNames)) : McOpt.none();
	}
}
