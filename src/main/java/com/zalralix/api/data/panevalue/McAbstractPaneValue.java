/*
 * The shared base of pane values. It holds the name, state, action enablement and input
 * restriction, set once from a builder. It answers row questions through two hooks a subclass
 * supplies: getData for the held record collection, and getDataIndex to turn a row number into a
 * position in it. hasRecordData checks that position against the collection size, and
 * getCurrentRecord and getKeyValues read a record only after that check passes. Builders chain
 * through getThis, so subclass setters return the subclass builder type.
 */
package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McKeyValues;
import com.zalralix.api.data.collection.MiKeyValues;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Map;
import java.util.Objects;

/**
 * Base of the pane values: name, state, action states and input restriction, and row access over
 * the held data through getDataIndex (row number to index in the data).
 */
public abstract class McAbstractPaneValue implements MiPaneValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Copied from the builder in the constructor; a builder made from a pane copies them back.
	 */
	protected MiPaneName paneName;
	protected MePaneState paneState;
	protected McActionStateMap actionStateMap;
	protected MiOpt<MiRestriction> inputRestriction;

	/**
	 * Builder part shared by all pane values.
	 */
	public static abstract class McBuilder<ActualType, PaneValue extends MiPaneValue> {
		private MiPaneName bPaneName;
		/**
		 * Defaults when a builder starts from a name alone: state EXIST, no actions and no input
		 * restriction.
		 */
		private MePaneState bPaneState = MePaneState.EXIST;
		private McActionStateMap bActions = McActionStateMap.empty();
		private MiOpt<MiRestriction> bInputRestriction = McOpt.none();

		protected McBuilder(final MiPaneName paneName) {
			bPaneName = paneName;
		}

		/**
		 * Starts from an existing pane. The action map is the same object, not a copy, so a change
		 * made through either side shows in both.
		 */
		protected McBuilder(final McAbstractPaneValue pane) {
			bPaneName = pane.paneName;
			bPaneState = pane.paneState;
			bActions = pane.actionStateMap;
			bInputRestriction = pane.inputRestriction;
		}

		/**
		 * Copies the shared fields from another builder, letting a subclass builder start from a
		 * builder of a different type.
		 */
		protected McBuilder(final McAbstractPaneValue.McBuilder<?, ?> builder) {
			bPaneName = builder.bPaneName;
			bPaneState = builder.bPaneState;
			bActions = builder.bActions;
			bInputRestriction = builder.bInputRestriction;
		}

		public abstract PaneValue build();

		/**
		 * Returns this builder as its concrete type so the setters below can chain.
		 */
		protected abstract ActualType getThis();

		/**
		 * A plain assignment for subclasses, which must implement the public setPaneName
		 * themselves.
		 */
		protected void reassignPaneName(final MiPaneName paneName) {
			bPaneName = paneName;
		}

		public abstract ActualType setPaneName(MiPaneName paneName);

		public ActualType setPaneState(final MePaneState paneState) {
			bPaneState = paneState;
			return getThis();
		}

		public ActualType setActions(final McActionStateMap actions) {
			bActions = actions;
			return getThis();
		}

		public ActualType setInputRestriction(final MiRestriction restriction) {
			bInputRestriction = McOpt.opt(restriction);
			return getThis();
		}
	}

	/**
	 * Takes the builder's fields only; subclasses set their own fields afterwards.
	 */
	protected McAbstractPaneValue(final McAbstractPaneValue.McBuilder<?, ?> builder) {
		paneName = builder.bPaneName;
		paneState = builder.bPaneState;
		actionStateMap = builder.bActions;
		inputRestriction = builder.bInputRestriction;
	}

	protected abstract MiRecordCollection getData();

	/**
	 * @return the index in getData() of the row, none when the row is not held
	 */
	protected abstract MiOpt<Integer> getDataIndex(int rowNumber);

	protected abstract McAbstractPaneValue.McBuilder<?, ? extends MiPaneValue> getPaneBuilder(MePaneType paneType);

	/**
	 * @return the row number, none for a negative one (no row)
	 */
	protected MiOpt<Integer> rowPtr(final int rowNumber) {
		// E.g. -1 gives OPT_NO_ROW and 3 gives opt(3); zero counts as a row.
		return rowNumber < 0 ? MiPaneInspector.OPT_NO_ROW : McOpt.opt(rowNumber);
	}

	/**
	 * @return whether the pane's state or data disable the action; none by default
	 */
	protected boolean isActionDisabledByState(final MiKey actionName) {
		return false;
	}

	/**
	 * @return the action states with the actions disabled by the pane's state turned off
	 */
	public McActionStateMap getActionStateMap() {
		// Builds a new map on each call, so the stored map keeps the configured states. A false
		// entry stays false, and a true entry turns false when the state disables it. E.g.
		// {save:true, delete:true} with delete disabled gives {save:true, delete:false}.
		final McActionStateMap actions = McActionStateMap.empty();
		for (final Map.Entry<MiKey, Boolean> action : actionStateMap.entrySet()) {
			actions.put(action.getKey(), action.getValue() && !isActionDisabledByState(action.getKey()));
		}
		return actions;
	}

	@Override
	public MiPaneName getPaneName() {
		return paneName;
	}

	@Override
	public MePaneState getPaneState() {
		return paneState;
	}

	@Override
	public MiOpt<MiRestriction> getPaneRestriction() {
		return inputRestriction;
	}

	public int getFieldCount() {
		return getData().getRecordSpec().size();
	}

	@Override
	public int getRowCount() {
		return getData().getRowCount();
	}

	@Override
	public boolean hasRecordData(final int rowNumber) {
		final MiOpt<Integer> index = getDataIndex(rowNumber);
		// getDataIndex may map a row to a position outside the held data, so this range check must
		// pass before getRecord is called with that position.
		return index.isDefined() && index.get() >= 0 && index.get() < getData().getRowCount();
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecord() {
		final MiOpt<Integer> currentRow = getCurrentRow();
		if (currentRow.isDefined() && hasRecordData(currentRow.get())) {
			return McOpt.opt(getData().getRecord(getDataIndex(currentRow.get()).get()));
		}
		return McOpt.none();
	}

	@Override
	public MiKeyValues getKeyValues(final int rowNumber) {
		// A negative row number means the current row. All field values of the row go into the key
		// values, not a selection of key fields.
		final MiOpt<Integer> row = rowNumber < 0 ? getCurrentRow() : McOpt.opt(rowNumber);
		if (row.isDefined() && hasRecordData(row.get())) {
			return new McKeyValues(getData().getRecord(getDataIndex(row.get()).get()));
		}
		// When no row is held, the result is empty key values rather than null.
		return new McKeyValues(McDataValueMap.EMPTY);
	}

	@Override
	public Iterable<MiPaneAdmission.MiRecordDataEntry> getRecordDataEntries() {
		final MiList<MiPaneAdmission.MiRecordDataEntry> entries = McTypeSafe.createArrayList();
		// Walks data positions 0 to count-1 directly, bypassing getDataIndex, so entries come in
		// data order rather than by row number.
		for (int index = 0; index < getData().getRowCount(); index++) {
			entries.add(new McEntry(getData(), index));
		}
		return entries;
	}

	@Override
	public Iterable<MiPaneAdmission.MiRecordValueEntry> getRecordEntries() {
		final MiList<MiPaneAdmission.MiRecordValueEntry> entries = McTypeSafe.createArrayList();
		for (int index = 0; index < getData().getRowCount(); index++) {
			entries.add(new McEntry(getData(), index));
		}
		return entries;
	}

	/**
	 * One held row.
	 */
	private static final class McEntry implements MiPaneAdmission.MiRecordDataEntry, MiPaneAdmission.MiRecordValueEntry {
		/**
		 * The entry keeps the collection and the position, and reads the record only when
		 * getRecord is called.
		 */
		private final MiRecordCollection data;
		private final int index;

		private McEntry(final MiRecordCollection data, final int index) {
			this.data = data;
			this.index = index;
		}

		@Override
		public MiRecordValue getRecord() {
			return data.getRecord(index);
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses getClass rather than instanceof, so panes of different subclasses are never equal.
		// Only the base fields are compared, not the data.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final McAbstractPaneValue other = (McAbstractPaneValue) obj;
		return Objects.equals(paneName, other.paneName) && paneState == other.paneState
				&& Objects.equals(actionStateMap, other.actionStateMap) && Objects.equals(inputRestriction, other.inputRestriction);
	}

	@Override
	public int hashCode() {
		return Objects.hash(paneName, paneState, actionStateMap, inputRestriction);
	}
}
