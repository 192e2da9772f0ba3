/*
 * Captures what a dialog needs to be restored: a card pane value that must be set, an optional
 * table pane value cut down to one restored row, and an optional dialog lock. Callers fill a
 * Builder, which can merge in another restore object through setAdditionalRestoreData. build()
 * hands the table pane and row to the private constructor, which trims the pane with
 * createTablePaneRestoreValue. updateWith merges newer data into an existing object when the card
 * keys match. Whether a restored row was given decides if getRestoredRecord and asPaneValue answer
 * from the table pane or from the card pane.
 */
package com.zalralix.coupling.protocol.dialog;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.McDialogLock;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.pane.McTablePaneValue;
import com.zalralix.coupling.protocol.pane.MiCardPaneValue;
import com.zalralix.coupling.protocol.pane.MiTablePaneValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;

import org.eclipse.core.runtime.Platform;

public class McDialogRestoreData implements MiRestoreData, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Always set by build(), which refuses a missing card pane; updateWith may replace it with the
	 * card pane of newer data.
	 */
	private MiCardPaneValue cardPane;
	/**
	 * Null when there is no table restore data; otherwise holds only the single restored row built
	 * by createTablePaneRestoreValue.
	 */
	private MiTablePaneValue tablePane;
	private final MiOpt<McDialogLock> lock;
	/**
	 * Defined only when a table pane was given, and then it sends getRestoredRecord and
	 * asPaneValue to the table pane; equals and hashCode do not use it.
	 */
	private final MiOpt<Integer> restoredTableRow;

	@Override
	public boolean isDefined() {
		// Every instance of this class counts as defined restore data.
		return true;
	}

	/**
	 * A builder class to help in constructing {@code McDialogRestoreData} instances from already existing
	 * paneValues.
	 */
	public static class Builder {
		/**
		 * Stays null until set, and build() throws if it is still null.
		 */
		private MiCardPaneValue cardPane = null;
		private MiOpt<MiTablePaneValue> tablePane = McOpt.none();
		private MiOpt<Integer> row = McOpt.none();
		private MiOpt<McDialogLock> lock = McOpt.none();

		public Builder() {
			// New empty builder
		}

		public Builder(final MiCardPaneValue cardPaneValue) {
			this.cardPane = cardPaneValue;
			// The lock is taken from the card pane, so a later setLock call overrides it.
			this.setLock(cardPaneValue.getLock());
		}

		public Builder setLock(final McDialogLock dialogLock) {
			return this.setLock(McOpt.opt(dialogLock));
		}

		public Builder setLock(final MiOpt<McDialogLock> dialogLock) {
			this.lock = dialogLock;
			return this;
		}

		/**
		 * Sets the given cardPaneValue as the restore data for the card-pane.
		 */
		public Builder setCardRestoreData(final MiCardPaneValue cardPaneValue) {
			this.cardPane = cardPaneValue;
			return this;
		}

		/**
		 * Sets the given tablePaneValue as the restore data for the table-pane, together with the given row as
		 * the row to restore. Without a row, no table restore data is kept.
		 */
		public Builder setTableRestoreData(final McTablePaneValue tablePaneValue, final MiOpt<Integer> rowNumber) {
			if (rowNumber.isNone()) {
				this.tablePane = McOpt.none();
				this.row = McOpt.none();
			} else {
				this.tablePane = McOpt.<MiTablePaneValue> opt(tablePaneValue);
				this.row = rowNumber;
			}
			return this;
		}

		/**
		 * Fills only the parts that are still unset, so values already set take priority over
		 * those of the other data. When the table pane comes from the other data, its row is reset
		 * and then read from that pane's current row.
		 */
		public Builder setAdditionalRestoreData(final McDialogRestoreData other) {
			if (this.cardPane == null) {
				this.cardPane = other.getCardPaneValue();
			}
			if (this.tablePane.isNone()) {
				this.tablePane = other.getTablePaneValue();
				this.row = McOpt.none();
			}
			// This also covers the case where a table pane is set but has no row, which only
			// happens after the table pane is taken from the other data.
			if (this.row.isNone() && this.tablePane.isDefined()) {
				this.row = this.tablePane.get().getCurrentRow();
			}
			if (this.lock.isNone()) {
				this.setLock(other.getLock());
			}
			return this;

		}

		public McDialogRestoreData build() {
			if (this.cardPane == null) {
				throw McError.create("Missing card value in dialog restore data builder");
			}
			// Without a table pane, the two-argument constructor leaves tablePane null and
			// restoredTableRow empty.
			if (this.tablePane.isNone()) {
				return new McDialogRestoreData(this.cardPane, this.lock);
			}
			return new McDialogRestoreData(this.cardPane, this.tablePane.get(), this.row, this.lock);
		}
	}

	private McDialogRestoreData(final MiCardPaneValue cardPaneValue, final MiTablePaneValue tablePaneValue, final MiOpt<Integer> rowNumber, final MiOpt<McDialogLock> lock) {
		super();
		this.cardPane = cardPaneValue;
		// The table pane is stored trimmed to the restored row, not as it was given.
		this.tablePane = createTablePaneRestoreValue(tablePaneValue, rowNumber);
		this.lock = lock;
		this.restoredTableRow = rowNumber;
	}

	private McDialogRestoreData(final MiCardPaneValue cardPaneValue, final MiOpt<McDialogLock> lock) {
		super();
		this.cardPane = cardPaneValue;
		this.tablePane = null;
		this.lock = lock;
		this.restoredTableRow = McOpt.none();
	}

	public MiCardPaneValue getCardPaneValue() {
		return this.cardPane;
	}

	public MiOpt<MiTablePaneValue> getTablePaneValue() {
		return McOpt.<MiTablePaneValue> opt(this.tablePane);
	}

	public MiOpt<McDialogLock> getLock() {
		return this.lock;
	}

	public boolean hasLock() {
		return this.lock.isDefined();
	}

	/**
	 * The card pane name is always present; the table pane name is added only when table restore
	 * data exists.
	 */
	public MiCollection<MiPaneName> getPaneNames() {
		final MiCollection<MiPaneName> paneNames = McTypeSafe.createHashSet();
		paneNames.add(MePaneType.CARD.getPaneName());
		if (this.tablePane != null) {
			paneNames.add(MePaneType.TABLE.getPaneName());
		}
		return paneNames;
	}

	@Override
	public void updateWith(final MiRestoreData otherRestoreData) throws IllegalArgumentException {
		if (otherRestoreData instanceof McDialogRestoreData) {
			final McDialogRestoreData other = (McDialogRestoreData)otherRestoreData;
			// Merging happens only when the key values at index 0 of both card panes are equal;
			// otherwise this object stays as it is.
			if (this.cardPane.getKeyValues(0).equalsTS(other.cardPane.getKeyValues(0))) {
				this.cardPane = other.cardPane;
				// update, using builder since panes are immutable:
				if ((this.tablePane == null)
						|| ((other.tablePane != null) && this.tablePane.getCurrentRow().equals(other.tablePane.getCurrentRow()))) {
					// The other table pane is taken over when this object has none or both current
					// rows are equal. Otherwise this object's table pane is kept and rebuilt so
					// that it points to the new card pane.
					this.tablePane = other.tablePane;
				} else {
					if (this.tablePane != null) {
						this.tablePane = this.tablePane.getBuilder().setAssociatedCardPane(other.cardPane).build();
					}
				}
			}
		} else {
			// Restore data of any other type cannot be merged and is rejected.
			throw new IllegalArgumentException(String.format("Cannot update dialog restore-data:\n%s\n with:\n%s", this, otherRestoreData));
		}
	}

	/**
	 * tablePane is non-null whenever restoredTableRow is defined, because both are set by the same
	 * constructor.
	 */
	public MiOpt<MiRecordValue> getRestoredRecord() {
		if (this.restoredTableRow.isNone()) {
			return this.cardPane.getCurrentRecord();
		} else {
			return this.tablePane.getCurrentRecord();
		}
	}

	public MiOpt<MiPaneValue> asPaneValue() {
		if (this.restoredTableRow.isNone()) {
			return McOpt.<MiPaneValue> opt(this.cardPane);
		} else {
			return McOpt.<MiPaneValue> opt(this.tablePane);
		}
	}

	public MiOpt<MiRecordValue> getCurrentRecordOfPane(final MiPaneName paneName) {
		// The card pane is checked first, so a name that matches both panes resolves to the card
		// pane; an unknown name gives none.
		if (paneName.equalsTS(this.cardPane.getPaneName())) {
			return this.cardPane.getCurrentRecord();
		} else if (McOpt.opt(this.tablePane).isDefined() && paneName.equalsTS(this.tablePane.getPaneName())) {
			return this.tablePane.getCurrentRecord();
		} else {
			return McOpt.none();
		}
	}

	public MiOpt<Integer> getCurrentRowOfPane(final MiPaneName paneName) {
		if (paneName.equalsTS(this.cardPane.getPaneName())) {
			return this.cardPane.getCurrentRow();
		} else if (McOpt.opt(this.tablePane).isDefined() && paneName.equalsTS(this.tablePane.getPaneName())) {
			return this.tablePane.getCurrentRow();
		} else {
			return McOpt.none();
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("RESTORE_DATA(\n  lock:").append(this.lock);
		sb.append(",\n  card:").append(this.cardPane);
		sb.append(",\n  table:").append(this.tablePane);
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Uses the same three fields as equals, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((this.cardPane == null) ? 0 : this.cardPane.hashCode());
		result = (prime * result) + ((this.lock == null) ? 0 : this.lock.hashCode());
		result = (prime * result) + ((this.tablePane == null) ? 0 : this.tablePane.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final McDialogRestoreData other = (McDialogRestoreData)obj;
		if (this.cardPane == null) {
			if (other.cardPane != null) {
				return false;
			}
		} else if (!this.cardPane.equals(other.cardPane)) {
			return false;
		}
		if (this.lock == null) {
			if (other.lock != null) {
				return false;
			}
		} else if (!this.lock.equals(other.lock)) {
			return false;
		}
		if (this.tablePane == null) {
			if (other.tablePane != null) {
				return false;
			}
		} else if (!this.tablePane.equals(other.tablePane)) {
			return false;
		}
		return true;
	}

	// HELP METHODS

	private static MiTablePaneValue createTablePaneRestoreValue(final MiTablePaneValue sourcePane, final MiOpt<Integer> rowNumber) {
		// The returned pane holds at most one record: the restored row, if the source has data for
		// it, otherwise no rows.
		final MiTablePaneValue.MiBuilder builder = sourcePane.getBuilder();
		if (!rowNumber.isNone() && sourcePane.hasRecordData(rowNumber.get())) {
			final MiList<MiRecordData> restoreRowData = McTypeSafe.createArrayList();
			int row = rowNumber.get();
			restoreRowData.add(sourcePane.getRecordData(row));
			final MiRecordCollection tableRestoreData = new McRecordCollection(sourcePane.getRecordSpec(), restoreRowData);
			// In INIT state the current row is adjusted relative to the restored row: if the restored row is
			// the current row and the last row, no row is current; otherwise the pane is marked as existing and
			// a restored row after the current row is moved one up
			final MiOpt<Integer> currentRow = sourcePane.getCurrentRow();
			if (sourcePane.getPaneState() == MePaneState.INIT) {
				// Example in INIT state: restored row 5 with current row 3 marks the pane as
				// existing and moves the row to 4, since the current row is left out above it.
				if (currentRow.isNone() || (row != currentRow.get().intValue())) { // The restored row is not the current row
					builder.setPaneState(MePaneState.EXIST);
					if (currentRow.isDefined()) {
						if (row > currentRow.get().intValue()) {
							row--;
						}
					}
				} else if (row >= (sourcePane.getTotalRowCount().getElse(sourcePane.getRowCount()).intValue() - 1)) { // The restored row is current row, but last row in collection
					row = -1;
				}
			}
			// The current row and the row offset both get the adjusted row, so the single record
			// stands at that position.
			builder.setData(tableRestoreData).setRowResponse(MiPaneInspector.MeResponseType.CURRENT_ROW).setCurrentRow(row).setRowOffset(row);
		} else {
			// No row to restore: empty data and no rows
			builder.setData(new McRecordCollection()).setRowResponse(MiPaneInspector.MeResponseType.NO_ROWS);
		}
		return builder.build();
	}

	/**
	 * Returns this object when asked for its own class and leaves every other type to the Eclipse
	 * platform adapter manager.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(McDialogRestoreData.class)) return this;
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

}
