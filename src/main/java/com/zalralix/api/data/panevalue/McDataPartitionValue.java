/*
 * Wraps an optional pane value together with the row the focus is on. applyFocusStrategies picks
 * that row from the held rows, and getFocusRecord and getFocusRestriction read it back. When the
 * focused row is not held, they fall back to the pane's current record.
 */
package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.pane.strategy.McFocusStrategyFactory;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Data partition value over a pane value; EMPTY has no pane value and ignores focus changes.
 */
public class McDataPartitionValue implements MiDataPartitionValue {

	private static final long serialVersionUID = 1L;

	/**
	 * An anonymous subclass whose setFocusedRow does nothing, so the shared instance never gains
	 * focus state.
	 */
	public static final MiDataPartitionValue EMPTY = new McDataPartitionValue(McOpt.<MiPaneValue> none()) {
		private static final long serialVersionUID = 1L;

		@Override
		public void setFocusedRow(final int rowNumber) {
			// EMPTY is shared and stays without focus.
		}
	};

	private final MiOpt<MiPaneValue> paneValue;
	/**
	 * None until setFocusedRow is called; this is the only mutable state of the value.
	 */
	private MiOpt<Integer> focusedRow = McOpt.none();

	public McDataPartitionValue(final MiPaneValue paneValue) {
		this(McOpt.opt(paneValue));
	}

	protected McDataPartitionValue(final MiOpt<MiPaneValue> paneValue) {
		this.paneValue = paneValue;
	}

	@Override
	public MiOpt<MiPaneValue> getPaneValue() {
		return paneValue;
	}

	@Override
	public MiOpt<MiRestriction> getInputRestriction() {
		return paneValue.flatMap(MiPaneValue::getPaneRestriction);
	}

	@Override
	public MiOpt<Integer> getFocusedRow() {
		return focusedRow;
	}

	@Override
	public void setFocusedRow(final int rowNumber) {
		focusedRow = McOpt.opt(rowNumber);
	}

	@Override
	public boolean isFocusResolved() {
		// True once any row has been set, even one the pane does not hold.
		return focusedRow.isDefined();
	}

	@Override
	public MiOpt<MiRecordValue> getFocusRecord() {
		if (paneValue.isNone()) {
			return McOpt.none();
		}
		// The focused row is used only if the pane holds its data; otherwise the pane's current
		// record is returned.
		if (focusedRow.isDefined() && paneValue.get().hasRecordData(focusedRow.get())) {
			return McOpt.opt(paneValue.get().getRecord(focusedRow.get()));
		}
		return paneValue.get().getCurrentRecord();
	}

	@Override
	public MiOpt<MiRestriction> getFocusRestriction() {
		return getFocusRecord().map(record -> new McKeyValuesRestriction(record.copyValues()));
	}

	@Override
	public void applyFocusStrategies(final Iterable<MiFocusStrategy> focusStrategies, final MiOpt<MiDataValueMap> focusKeyValues) {
		if (paneValue.isNone()) {
			return;
		}
		final MiPaneValue pane = paneValue.get();
		final MiList<Integer> rows = heldRows(pane);
		// Key values win over the strategies. The first held row whose record contains all of them
		// gets the focus. If none matches, the focus stays unchanged and no strategy is tried.
		if (focusKeyValues.isDefined()) {
			for (final int row : rows) {
				if (focusKeyValues.get().isSubSetOf(pane.getRecord(row))) {
					setFocusedRow(row);
					return;
				}
			}
			return;
		}
		for (final MiFocusStrategy strategy : focusStrategies) {
			// Only the top-of-page strategy acts here, focusing the first held row; strategies of
			// any other type are passed over.
			if (strategy instanceof McFocusStrategyFactory.McSetFocusAtTopOfPage && !rows.isEmpty()) {
				setFocusedRow(rows.get(0));
				return;
			}
		}
	}

	/**
	 * @return the numbers of the held rows, in order
	 */
	private static MiList<Integer> heldRows(final MiPaneValue pane) {
		final MiList<Integer> rows = McTypeSafe.createArrayList();
		// Scans the page window; e.g. offset 20 with count 5 checks rows 20 to 24.
		for (int row = pane.getRowOffset(); row < pane.getRowOffset() + pane.getRowCount(); row++) {
			if (pane.hasRecordData(row)) {
				rows.add(row);
			}
		}
		final MiOpt<Integer> currentRow = pane.getCurrentRow();
		// A held current row outside that window is appended last, so the key value search can
		// still focus it.
		if (currentRow.isDefined() && pane.hasRecordData(currentRow.get()) && !rows.contains(currentRow.get())) {
			rows.add(currentRow.get());
		}
		return rows;
	}

	@Override
	public String toString() {
		return "DataPartition(focusedRow=" + focusedRow + ", paneValue=" + paneValue + ")";
	}
}
