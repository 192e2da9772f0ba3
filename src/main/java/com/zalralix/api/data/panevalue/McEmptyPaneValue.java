/*
 * A single pane value with no fields, no rows and no restriction that answers every query with an
 * empty or fixed result. getInstance, readResolve, deepCopy and the builder's build all give back
 * the one INSTANCE, so a caller can compare by identity. The only calls that fail are getRecord,
 * patchWith, and getSubset when given any field name.
 */
package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McKeyValues;
import com.zalralix.api.data.collection.McRecordSpec;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiKeyValues;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;

import java.util.Collections;

/**
 * The value of a pane that shows nothing (e.g. a pruned pane): no fields, no rows.
 */
public final class McEmptyPaneValue implements MiPaneValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Created once when the class loads; the private constructor keeps it the only instance that
	 * code here creates.
	 */
	private static final McEmptyPaneValue INSTANCE = new McEmptyPaneValue();

	private McEmptyPaneValue() {
	}

	public static MiPaneValue getInstance() {
		return INSTANCE;
	}

	/**
	 * Deserialization builds a fresh object; returning INSTANCE puts the shared singleton in its
	 * place.
	 */
	private Object readResolve() {
		return INSTANCE;
	}

	@Override
	public MiPaneValue deepCopy() {
		// There is no state to copy, so handing out the same object is enough.
		return this;
	}

	@Override
	public MiPaneValue.MiBuilder<?, ? extends MiPaneValue> getBuilder() {
		return new McBuilder();
	}

	@Override
	public MiPaneName getPaneName() {
		// It holds no name of its own and reports the name of the TABLE pane type.
		return MePaneType.TABLE.getPaneName();
	}

	@Override
	public MePaneState getPaneState() {
		return MePaneState.EXIST;
	}

	@Override
	public MiOpt<MiRestriction> getPaneRestriction() {
		return McOpt.none();
	}

	@Override
	public MiRecordSpec getRecordSpec() {
		// A new spec with no fields is built on each call, so callers do not share one.
		return new McRecordSpec(Collections.<MiKey> emptyList());
	}

	@Override
	public MiPaneInspector.MeResponseType getResponseType() {
		return MiPaneInspector.MeResponseType.NO_ROWS;
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return MiPaneInspector.OPT_NO_ROW;
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecord() {
		return McOpt.none();
	}

	@Override
	public MiRecordValue getRecord(final int rowNumber) throws IndexOutOfBoundsException {
		// Every row number throws, 0 included, since getRowCount is 0; hasRecordData gives false
		// for the same reason.
		throw new IndexOutOfBoundsException("Empty pane value has no row " + rowNumber);
	}

	@Override
	public boolean hasRecordData(final int rowNumber) {
		return false;
	}

	@Override
	public MiKeyValues getKeyValues(final int rowNumber) {
		// Unlike getRecord, any row number, negative or not, gives key values over the empty map
		// instead of throwing.
		return new McKeyValues(McDataValueMap.EMPTY);
	}

	@Override
	public MiDataValueMap getPaneKeyValues() {
		return McDataValueMap.EMPTY;
	}

	@Override
	public Iterable<MiPaneAdmission.MiRecordDataEntry> getRecordDataEntries() {
		return McTypeSafe.emptyList();
	}

	@Override
	public Iterable<MiPaneAdmission.MiRecordValueEntry> getRecordEntries() {
		return McTypeSafe.emptyList();
	}

	@Override
	public MiRestoreData getRestoreData(final MiOpt<Integer> rowNumber) {
		return MiRestoreData.EMPTY;
	}

	@Override
	public int getRowCount() {
		return 0;
	}

	@Override
	public int getRowOffset() {
		return 0;
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		// The total is known and is 0, not none, which would mean not known.
		return McOpt.opt(0);
	}

	@Override
	public MiPaneValue getSubset(final Iterable<MiKey> fieldNames) throws IllegalArgumentException {
		// Only an empty list passes: a list of one key throws, while an empty list returns this
		// instance.
		if (fieldNames.iterator().hasNext()) {
			throw new IllegalArgumentException("Empty pane value has no fields");
		}
		return this;
	}

	@Override
	public boolean isPartialData() {
		return false;
	}

	@Override
	public boolean isUnseeded() {
		// It counts as unseeded yet not as partial data.
		return true;
	}

	@Override
	public void patchWith(final MiPaneValue paneValue) {
		// Always throws, whatever value is given, so this value can never take in later data.
		throw McError.createNotSupported("The empty pane value cannot be patched");
	}

	@Override
	public String toString() {
		return "McEmptyPaneValue";
	}

	/**
	 * Builds the empty pane value again; it has nothing to set.
	 */
	private static final class McBuilder implements MiPaneValue.MiBuilder<McBuilder, McEmptyPaneValue> {
		/**
		 * Each setter ignores its argument and returns this, so build always yields INSTANCE with
		 * state EXIST and no restriction.
		 */
		@Override
		public McEmptyPaneValue build() {
			return INSTANCE;
		}

		@Override
		public McBuilder setActions(final McActionStateMap actions) {
			return this;
		}

		@Override
		public McBuilder setInputRestriction(final MiRestriction restriction) {
			return this;
		}

		@Override
		public McBuilder setPaneState(final MePaneState paneState) {
			return this;
		}
	}
}
