/*
 * Keeps the client-side value of one table pane: a record collection that may hold all rows, a
 * single current, added or deleted row, a range, or a chain of changed rows, as told by the
 * response type. Callers pass absolute row numbers, which getDataIndex maps to positions in the
 * held data using the response type, current row and row offset. patchWith merges a newer table
 * pane value into this one, then takes over its action states and pane state, and its card pane
 * when present. Instances come from McBuilder, and serialization writes a McTablePaneValueProxy
 * that readResolve turns back into a pane through the builder.
 */
package com.zalralix.coupling.protocol.pane;

import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.McActionStateMap;
import com.zalralix.api.data.panevalue.McDialogLock;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeServerAction;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.events.McContainerContextData;
import com.zalralix.api.events.MiContainerContextData;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.McTableRowKeyRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.dialog.McDialogRestoreData;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McTablePaneValue extends McCommonPaneValue implements MiTablePaneValue {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(McTablePaneValue.class);

	private MiRecordCollection data;
	private MeResponseType responseType;
	private MiOpt<MiCardPaneValue> cardPane; // Context pane for this table, as received from the back end
	/**
	 * Absolute row number of the current row; a negative value means unknown, which patchWith
	 * resolves to the last held row.
	 */
	private int currentRow;
	/**
	 * Absolute row number of the first record in data; ROW_RANGE lookups and getParentOf add or
	 * subtract it.
	 */
	private int rowOffset;
	// (none means the row count is not known)
	private MiOpt<Integer> rowCount;

	/**
	 * Each of these package-level overrides forwards to the matching public getter, so
	 * getPrivateCurrentRow gets the same response-type handling as getCurrentRow.
	 */
	@Override
	MiOpt<Integer> getPrivateRowCount() {
		return getTotalRowCount();
	}

	@Override
	int getPrivateRowOffset() {
		return getRowOffset();
	}

	@Override
	MiOpt<Integer> getPrivateCurrentRow() {
		return getCurrentRow();
	}

	@Override
	MeResponseType getPrivateResponseType() {
		return getResponseType();
	}

	@Override
	MiOpt<MiCardPaneValue> getPrivateContextPane() {
		return getContextPane();
	}

	@Override
	protected MiOpt<MiCardPaneValue> getContextPane() {
		return cardPane;
	}

	/**
	 * Builds an existing pane around the given data with an empty action map; all other fields
	 * keep the builder's defaults.
	 */
	public static MiTablePaneValue build(MiPaneName paneName, MiRecordCollection data) {
		return new McBuilder(paneName).setData(data).setActions(McActionStateMap.empty()).setPaneState(MePaneState.EXIST).build();
	}

	/**
	 * Action tokens that isActionDisabledByState does not disable just because the pane has no
	 * rows.
	 */
	private final MiSet<MiKey> KEEP_ACTION_STATES_FOR_EMPTY_PANES = McTypeSafe.hashSet(MeServerAction.INIT.getToken(), MeServerAction.READ.getToken());

	/**
	 * Copies all table fields from the builder. The card pane's restriction is only a fallback,
	 * and since it is itself optional the input restriction may still be none afterwards.
	 */
	private McTablePaneValue(McBuilder builder) {
		super(builder);
		this.data = builder.getRecordCollection();
		this.responseType = builder.getResponseType();
		this.cardPane = builder.getContextPane();
		this.currentRow = builder.getCurrentRow();
		this.rowOffset = builder.getRowOffset();
		this.rowCount = builder.getRowCount();

		// Add restriction from cardpane if applicable
		if (this.inputRestriction.isNone() && this.cardPane.isDefined()) {
			this.inputRestriction = this.cardPane.get().getPaneRestriction();
		}
	}

	@Override
	public McBuilder getBuilder() {
		return new McBuilder(this);
	}

	@Override
	public MiList<MiRecordData> entryList() {
		return entryList(this.data);
	}

	@Override
	public MiRecordValue getRecord(int rowNumber) throws IndexOutOfBoundsException {
		// Goes through getDataIndexEx, so a row that this value does not hold throws
		// IndexOutOfBoundsException instead of returning null.
		return this.data.getRecord(getDataIndexEx(rowNumber));
	}

	@Override
	public MiDataValueMap getPaneKeyValues() {
		// Key values come only from the context card pane; a table without one answers with the
		// shared empty map.
		if (this.cardPane.isDefined()) {
			return this.cardPane.get().getPaneKeyValues();
		}
		return McDataValueMap.EMPTY;
	}

	@Override
	public MiRecordData getRecordData(int rowNumber) throws IndexOutOfBoundsException {
		return this.data.getRecordData(getDataIndexEx(rowNumber));
	}

	/**
	 * Creates a restore data object containing the pane state of this table pane and the specified
	 * state for the row
	 *
	 * @param rowNumber an optional row number to insert into a new restore data table row. If rowNumber is defined, a value must be available on
	 *            this pane to retrieve a record data and parent id.
	 *
	 * @return The new restore data
	 */
	@Override
	public MiRestoreData getRestoreData(MiOpt<Integer> rowNumber) {
		// Restore data is built only around a context card pane; without one the shared empty
		// instance is returned even when a row number is given.
		if (this.cardPane.isDefined()) {
			McDialogRestoreData.Builder builder = new McDialogRestoreData.Builder(this.cardPane.get());
			if (rowNumber.isDefined()) {
				builder.setTableRestoreData(this, rowNumber).build();
			}
			MiRestoreData restoreData = builder.build();
			if (logger.isTraceEnabled()) {
				logger.trace("getRestoreData({}) returning:\n{}\n\tfrom:\n{}", rowNumber, restoreData, this);
			}
			return restoreData;
		}
		return McDialogRestoreData.EMPTY;
	}

	/**
	 * Three cases: a given, held row yields a row restriction; no row yields the pane's own
	 * restriction; a given row that isn't held yields none. With a card pane its restriction must
	 * be defined, because it is read with get(); without one the row's key values are copied into
	 * the restriction.
	 */
	public MiOpt<MiRestriction> getRestriction(MiOpt<Integer> rowNumber) {
		if (rowNumber.isDefined() && hasRecordData(rowNumber.get())) {
			return opt(this.cardPane.isDefined()
					? new McTableRowKeyRestriction(this.cardPane.get().getPaneRestriction().get(), rowNumber.get())
					: new McKeyValuesRestriction(getRecord(rowNumber.get()).copyValues()));
		} else if (rowNumber.isNone()) {
			return getPaneRestriction();
		}
		return none();
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		// For single-row CURRENT_ROW and ADDED_ROW data the stored row is returned as is; other
		// types pass it through rowPtr from the base class.
		switch (this.responseType) {
		case CURRENT_ROW:
		case ADDED_ROW:
			return opt(this.currentRow);
		default:
			return rowPtr(this.currentRow);
		}
	}

	@Override
	public MiRecordSpec getRecordSpec() {
		return this.data.getRecordSpec();
	}

	@Override
	public int getRowOffset() {
		return this.rowOffset;
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return this.rowCount;
	}

	@Override
	public MiOpt<Integer> getParentOf(int rowNumber) {
		// Only full, current-row and range data can locate a parent. The parent's data index is
		// turned back into an absolute row, e.g. offset 20 and parent at index 3 give row 23. A
		// row that isn't held throws from getRecordData.
		switch (this.responseType) {
		case ALL_ROWS:
		case CURRENT_ROW:
		case ROW_RANGE:
			MiOpt<Integer> parentIndex = getParentIndexOf(getRecordData(rowNumber));
			if (parentIndex.isDefined()) {
				return opt(this.rowOffset + parentIndex.get());
			}
			break;
		}
		return none();
	}

	/**
	 * Builds a lookup key by reading each parent reference field (map key) from the record and
	 * storing its value under the referenced field (map value), then searches the held rows; none
	 * when the parent isn't held.
	 */
	private MiOpt<Integer> getParentIndexOf(MiRecordData recordData) {
		McDataValueMap parentKeyValues = new McDataValueMap();
		for (Map.Entry<MiKey, MiKey> parentReference : getRecordSpec().getParentReferenceFields().entrySetTS()) {
			McDataValue parentKeyValue = recordData.get(parentReference.getKey());
			parentKeyValues.putTS(parentReference.getValue(), parentKeyValue);
		}
		return this.data.findRow(parentKeyValues);
	}

	@Override
	public void patchWith(MiPaneValue paneValue) {
		if (logger.isTraceEnabled()) {
			logger.trace("patchWith() patching:\n{}\n\tinto:\n{}", paneValue, this);
		}
		if (paneValue instanceof McTablePaneValue) {
			McTablePaneValue tablePaneValue = (McTablePaneValue) paneValue;
			// Kept before currentRow may change, because the init-row check and the CURRENT_ROW
			// branch compare against it.
			int oldCurrentRow = this.currentRow;
			MiOpt<Integer> newCurrentRow = tablePaneValue.getCurrentRow();
			// Only a known incoming current row replaces ours; the incoming getCurrentRow already
			// applies its own response-type rules.
			if (newCurrentRow.isDefined()) {
				this.currentRow = newCurrentRow.get();
			}
			// Position of the current row inside the held data, e.g. current row 12 with offset 10
			// gives index 2; -1 stays -1 when the row is unknown.
			int index = this.currentRow < 0 ? -1 : this.currentRow - this.rowOffset;
			MiOpt<Integer> newRowCount = tablePaneValue.rowCount;
			// An unknown incoming count keeps ours, so the branches below adjust it themselves
			// through incRowCount.
			if (newRowCount.isDefined()) {
				this.rowCount = newRowCount;
			}
			// While the pane is in INIT a temporary row sits at the old current row; it is
			// removed, and the count lowered, unless keepInitRow accepts the incoming value.
			// getDataIndexEx throws if that row isn't held.
			if (this.paneState == MePaneState.INIT) {
				int oldIndex = getDataIndexEx(oldCurrentRow);
				if (!keepInitRow(tablePaneValue, index, oldIndex)) {
					revertInitRow(oldIndex);
				}
			}
			// the back-end may send data with no information about current row
			patch: switch (tablePaneValue.getResponseType()) {
			case ALL_ROWS:
				replaceWith(tablePaneValue);
				break;
			case CURRENT_ROW:
				switch (getResponseType()) {
				case CURRENT_ROW:
				case ADDED_ROW:
					// Single-row data against a single-row update: a moved current row takes over
					// the incoming record and offset, an unchanged one only overwrites record 0.
					if (oldCurrentRow != this.currentRow) {
						this.data = tablePaneValue.getData();
						this.rowOffset = tablePaneValue.getRowOffset();
					} else {
						this.data.replaceRecordData(0, tablePaneValue.getData().getRecordData(0));
					}
					this.responseType = MeResponseType.CURRENT_ROW;
					this.inputRestriction = tablePaneValue.inputRestriction;
					break;
				default:
					// Multi-row data: the record at index is overwritten when held, otherwise
					// inserted there, and a known count grows by one unless the incoming value
					// brought its own count.
					if (index >= 0 && index < this.data.getRowCount()) {
						this.data.replaceRecordData(index, tablePaneValue.getData().getRecordData(0));
					} else {
						this.data.insertRecordData(index, tablePaneValue.getData().getRecordData(0));
						if (newRowCount.isNone()) {
							incRowCount();
						}
					}
					break;
				}
				break;
			case ADDED_ROW:
				switch (getResponseType()) {
				case CURRENT_ROW:
				case ADDED_ROW:
					// Single-row data simply adopts the added row; multi-row data inserts it at
					// index and makes it current, e.g. offset 10 and index 4 give current row 14.
					this.data = tablePaneValue.getData();
					this.rowOffset = tablePaneValue.getRowOffset();
					this.responseType = MeResponseType.ADDED_ROW;
					this.inputRestriction = tablePaneValue.inputRestriction;
					break;
				default:
					this.data.insertRecordData(index, tablePaneValue.getData().getRecordData(0));
					this.currentRow = this.rowOffset + index;
					break;
				}
				if (newRowCount.isNone()) {
					incRowCount();
				}
				break;
			case DELETED_ROW:
				switch (getResponseType()) {
				case CURRENT_ROW:
				case ADDED_ROW:
					// For single-row data an index equal to the current row is reset to 0 so the
					// single held record is the one removed.
					if (index == this.currentRow) {
						index = 0;
					}
					break;
				case DELETED_ROW:
				case NO_ROWS:
					// Deleted or empty data has nothing to remove from, so the incoming value
					// replaces it and the labelled break leaves the whole switch.
					replaceWith(tablePaneValue);
					break patch;
				}
				// After removal the current row moves with the data: equal to index becomes
				// unknown and is set to the last row further down, greater than index moves up by
				// one.
				this.data.removeRecordData(index);
				if (this.currentRow == index) {
					this.currentRow = -1;
				} else if (this.currentRow > index) {
					this.currentRow -= 1;
				}
				break;
			case ROW_RANGE:
				// A range is written in place only into full data that has a card pane, at
				// incoming offset minus ours, e.g. ours 0 and incoming 40 write from index 40; any
				// other case is replaced wholesale.
				if (isPartialData() || this.cardPane.isNone()) {
					replaceWith(tablePaneValue);
				} else {
					this.data.replaceRange(tablePaneValue.getRowOffset() - this.rowOffset, tablePaneValue.getData());
				}
				break;
			case CHANGED_ROWS:
				switch (getResponseType()) {
				case ALL_ROWS:
				case ROW_RANGE:
					// The first incoming record goes to the current row and each next one to the
					// parent of the record just written; a parent that isn't held gives -1 and
					// skips the write. getDataIndexEx throws when the current row isn't held.
					int targetIndex = getDataIndexEx(this.currentRow);
					int firstIndex = targetIndex;
					for (int srcIndex = 0; srcIndex < tablePaneValue.data.getRowCount(); srcIndex++) {
						MiRecordData recordData = tablePaneValue.data.getRecordData(srcIndex);
						if (targetIndex >= 0) {
							this.data.replaceRecordData(targetIndex, recordData);
							firstIndex = Math.min(firstIndex, targetIndex);
						}
						targetIndex = getParentIndexOf(recordData).getElse(-1);
					}
					// Writes back into the incoming value the absolute row of the lowest written
					// record, e.g. our offset 10 and firstIndex 2 give offset 12.
					if (firstIndex >= 0) {
						tablePaneValue.rowOffset = this.rowOffset + firstIndex;
					}
					break;
				default:
					replaceWith(tablePaneValue);
					break;
				}
				break;
			// An empty response leaves the data untouched; only the common state below is taken
			// over.
			case NO_ROWS:
				break;
			default:
				throw McError.createNotSupported("Unsupported table pane response type: " + tablePaneValue.getResponseType());
			}
			// These run for every supported response type, after the data merge; the card pane is
			// kept when the incoming value has none.
			this.actionStateMap = tablePaneValue.actionStateMap;
			this.paneState = tablePaneValue.paneState;
			if (tablePaneValue.cardPane.isDefined()) {
				this.cardPane = tablePaneValue.cardPane;
			}
			// If currentRow is unknown, you must set the current row to the last row.
			if (this.currentRow < 0) {
				// E.g. offset 10 with 5 held rows makes row 14 current; empty data with offset 0
				// leaves -1.
				this.currentRow = this.rowOffset + this.data.getRowCount() - 1;
			}
			// For partial data a known total must still cover every held row; the assertion
			// message reports both numbers.
			if (this.rowCount.isDefined() && isPartialData()) {
				McAssert.assertTrue(this.rowCount.get() >= this.data.getRowCount(), "The total row count (" + this.rowCount
						+ ") of the merged (partial) table pane of '" + getPaneName().toString() + "' is less than the current number of rows ("
						+ this.data.getRowCount()
						+ ")");
			}
			if (logger.isTraceEnabled()) {
				logger.trace("patchWith() patched:\n{}\n\tresult: {}", this);
			}
		} else {
			throw McError.createNotSupported();
		}
	}

	/**
	 * Takes over the data-related fields wholesale, including an unknown row count; action states,
	 * pane state and card pane are left to patchWith's common tail.
	 */
	private void replaceWith(McTablePaneValue tablePaneValue) {
		this.data = tablePaneValue.data;
		this.responseType = tablePaneValue.responseType;
		this.inputRestriction = tablePaneValue.inputRestriction;
		this.rowCount = tablePaneValue.rowCount;
		this.rowOffset = tablePaneValue.rowOffset;
		this.currentRow = tablePaneValue.currentRow;

	}

	/**
	 * Returns true if the new table pane value signals that you can keep the temporary init row (provided that the back end sent the same current row
	 * like the init row)<br>
	 * Otherwise you can't keep the temporary init row.
	 */
	private boolean keepInitRow(McTablePaneValue newTablePaneValue, int index, int oldIndex) {
		// A NO_ROWS response carries no data that could replace the init row.
		if (newTablePaneValue.responseType == MeResponseType.NO_ROWS) {
			return true;
		}
		if (index == oldIndex) {
			// Back-end make a new init row
			if (newTablePaneValue.paneState == MePaneState.INIT && newTablePaneValue.responseType == MeResponseType.CURRENT_ROW) {
				return true;
			}
			// Back-end has discard the init row and apply the changed data
			if (newTablePaneValue.responseType == MeResponseType.CHANGED_ROWS) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Remove the row that is marked as INIT and adjust the row count
	 *
	 */
	private void revertInitRow(int initRowIndex) {
		// Lowers the count only when it is known; an unknown count stays unknown.
		this.data.removeRecordData(initRowIndex);
		decRowCount();
	}

	/**
	 * Unknown counts stay unknown, so incrementing and decrementing only touch a defined total.
	 */
	private MiOpt<Integer> incRowCount() {
		if (this.rowCount.isDefined()) {
			this.rowCount = opt(this.rowCount.get() + 1);
		}
		return this.rowCount;
	}

	private MiOpt<Integer> decRowCount() {
		if (this.rowCount.isDefined()) {
			this.rowCount = opt(this.rowCount.get() - 1);
		}
		return this.rowCount;
	}

	@Override
	public MiPaneInspector.MeResponseType getResponseType() {
		return this.responseType;
	}

	@Override
	public boolean isUnseeded() {
		// A pane with no fields at all counts as unseeded, whatever its rows.
		if (getFieldCount() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isPartialData() {
		// Only ALL_ROWS holds the complete table; every other response type is treated as partial.
		switch (this.responseType) {
		case ALL_ROWS:
			return false;
		default:
			return true;
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McTablePaneValue [cardPane=").append(this.cardPane.isDefined() ? this.cardPane.get().getPaneName().toString() : this.cardPane);
		sb.append(", state=").append(getPaneState());
		sb.append(", currentRow=").append(this.currentRow);
		sb.append(", responseType=").append(this.responseType);
		sb.append(", rowCount=").append(this.rowCount);
		sb.append(", rowOffset=").append(this.rowOffset);
		sb.append(", inputRestriction=").append(this.inputRestriction);
		sb.append(", actions=").append(getActionStateMap());
		sb.append(", data=\n").append(this.data);
		sb.append(']');
		return sb.toString();
	}

	/**
	 * E.g. ALL_ROWS maps row 7 to index 7 when held; single-row and CHANGED_ROWS types map only
	 * the current row, to index 0; ROW_RANGE with offset 20 and 10 rows maps row 25 to 5 and row
	 * 30 to none; DELETED_ROW and NO_ROWS map nothing.
	 */
	protected MiOpt<Integer> getDataIndex(int rowNumber) {
		Integer index = null;
		switch (getResponseType()) {
		case ALL_ROWS:
			if (rowNumber >= 0 && rowNumber < this.data.getRowCount()) {
				index = rowNumber;
			}
			break;
		case CURRENT_ROW:
		case ADDED_ROW:
		case CHANGED_ROWS:
			if (rowNumber == this.currentRow) {
				index = 0;
			}
			break;
		case DELETED_ROW:
		case NO_ROWS:
			break;
		case ROW_RANGE:
			if (rowNumber >= this.rowOffset && rowNumber < this.rowOffset + this.data.getRowCount()) {
				index = rowNumber - this.rowOffset;
			}
			break;
		default:
			throw McError.createNotSupported("Unsupported table pane response type: " + this.responseType);
		}
		return opt(index);
	}

	/**
	 * E.g. row 30 against ROW_RANGE data with 10 rows at offset 20 throws "Invalid table row
	 * request (30) for table pane response (ROW_RANGE) containing 10 rows with offset 20".
	 */
	private int getDataIndexEx(int rowNumber) throws IndexOutOfBoundsException {
		MiOpt<Integer> index = getDataIndex(rowNumber);
		if (index.isDefined()) {
			return index.get();
		} else {
			int dataRowCount = this.data.getRowCount();
			String message = String.format("Invalid table row request (%d) for table pane response (%s)", rowNumber, this.responseType);
			if (dataRowCount > 0) {
				message = String.format("%s containing %d row%s with offset %d", message, dataRowCount, (dataRowCount == 1 ? "" : "s"), this.rowOffset);
			} else {
				message = String.format("%s containing no rows", message);
			}
			throw new IndexOutOfBoundsException(message);
		}
	}

	@Override
	protected MiRecordCollection getData() {
		return this.data;
	}

	public MiOpt<McDialogLock> getLock() {
		return none();
	}

	/**
	 * Java serialization writes the proxy in place of this object, so the pane's own fields are
	 * never written directly.
	 */
	private Object writeReplace() {
		return new McTablePaneValueProxy(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = (prime * result) + ((this.cardPane == null) ? 0 : this.cardPane.hashCode());
		result = (prime * result) + this.currentRow;
		result = (prime * result) + ((this.data == null) ? 0 : this.data.hashCode());
		result = (prime * result) + ((this.responseType == null) ? 0 : this.responseType.hashCode());
		// An unknown row count hashes as -1, so it matches a known count of -1.
		result = (prime * result) + this.rowCount.getElse(-1);
		result = (prime * result) + this.rowOffset;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Fields kept by the base class are compared by super.equals before the class check and
		// the table fields.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final McTablePaneValue other = (McTablePaneValue) obj;
		if (this.cardPane == null) {
			if (other.cardPane != null) {
				return false;
			}
		} else if (!this.cardPane.equals(other.cardPane)) {
			return false;
		}
		if (this.currentRow != other.currentRow) {
			return false;
		}
		if (this.data == null) {
			if (other.data != null) {
				return false;
			}
		} else if (!this.data.equals(other.data)) {
			return false;
		}
		if (this.responseType == null) {
			if (other.responseType != null) {
				return false;
			}
		} else if (!this.responseType.equals(other.responseType)) {
			return false;
		}
		if (!this.rowCount.equals(other.rowCount)) {
			return false;
		}
		return this.rowOffset == other.rowOffset;
	}

	/**
	 * Checks if an action should be enabled or not according to the state of this table pane
	 *
	 * @param serverActionName the name of the action
	 * @return true if pane state or pane data indicate that the action should be disabled
	 */
	@Override
	protected boolean isActionDisabledByState(MiKey serverActionName) {
		// Every action is disabled while the context card pane is in INIT; on an empty table all
		// but INIT and READ are; otherwise the base class decides.
		if (this.cardPane.isDefined() && this.cardPane.get().getPaneState() == MePaneState.INIT) {
			return true;
		} else if (getRowCount() == 0 && !this.KEEP_ACTION_STATES_FOR_EMPTY_PANES.containsTS(serverActionName)) {
			return true;
		}
		return super.isActionDisabledByState(serverActionName);
	}

	@Override
	public McTablePaneValue deepCopy() {
		McBuilder copy = getBuilder();
		return copy.build();
	}

	@Override
	public MiPaneValue getSubset(Iterable<MiKey> columns) throws IllegalArgumentException {
		// Keeps every other field and swaps the data for the chosen columns; unknown columns
		// surface as IllegalArgumentException.
		return new McBuilder(this).setData(this.data.getSubset(this.data.getRecordSpec().getIndices(columns))).build();
	}

	/**
	 * Builds table pane values; getThis returns this builder so the inherited setters chain.
	 */
	public static class McBuilder extends McCommonPaneValue.McBuilder<MiTablePaneValue.MiBuilder, MiTablePaneValue> implements MiTablePaneValue.MiBuilder {
		@Override
		protected MiTablePaneValue.MiBuilder getThis() {
			return this;
		}

		public McBuilder(MiPaneName paneName) {
			super(paneName);
		}

		public McBuilder(McTablePaneValue pane) {
			super(pane);
		}

		/**
		 * Starts from another pane builder of any pane type, carrying over what the base builder
		 * copies.
		 */
		public <PV extends MiPaneValue> McBuilder(McCommonPaneValue.McBuilder<?, PV> builder) {
			super(builder);
		}

		@Override
		public McTablePaneValue.McBuilder setData(MiRecordSpec recordSpec, MiList<MiRecordData> recordData) {
			setData(new McRecordCollection(recordSpec, recordData));
			return this;
		}

		@Override
		public McTablePaneValue.McBuilder setPaneName(MiPaneName paneName) {
			// Renames through reassignPaneName of the base builder.
			reassignPaneName(paneName);
			return this;
		}

		@Override
		public McTablePaneValue build() {
			return new McTablePaneValue(this);
		}
	}

	public MiContainerContextData getContextData() {
		// Context is the card pane together with its current record; no card pane or no current
		// record gives NO_CONTEXT.
		if (cardPane.isDefined()) {
			final MiCardPaneValue card = cardPane.get();
			final MiOpt<MiRecordValue> cardRecord = card.getCurrentRecord();
			if (cardRecord.isDefined()) {
				return McContainerContextData
						.builder()
						.addContextPane(card.getPaneName(), cardRecord.get())
						.build();
			}
		}
		return McContainerContextData.NO_CONTEXT;
	}

	/**
	 * Serialized form of a table pane: enums are stored by name, an absent card pane and
	 * restriction as null, and an unknown row count as -1.
	 */
	private final static class McTablePaneValueProxy implements Serializable {
		private static final long serialVersionUID = 1L;
		private final MiRecordCollection tableData;
		private MiCardPaneValue cardPane = null;
		private final String responseType;
		private int currentRow = -1;
		private int rowOffset = 0;
		// -1 when the row count is not defined
		private int rowCount = -1;
		private final MiPaneName paneName;
		private final String paneState;
		private final McActionStateMap actionStateMap;
		private MiRestriction inputRestriction = null;

		private McTablePaneValueProxy(McTablePaneValue tablePaneValue) {
			this.tableData = tablePaneValue.data;
			if (tablePaneValue.cardPane.isDefined()) {
				this.cardPane = tablePaneValue.cardPane.get();
			}
			this.responseType = tablePaneValue.getResponseType().name();
			this.currentRow = tablePaneValue.currentRow;
			this.rowOffset = tablePaneValue.rowOffset;
			if (tablePaneValue.rowCount.isDefined()) {
				this.rowCount = tablePaneValue.rowCount.get();
			}
			this.paneName = tablePaneValue.getPaneName();
			this.paneState = tablePaneValue.getPaneState().name();
			this.actionStateMap = tablePaneValue.getActionStateMap();
			if (tablePaneValue.getPaneRestriction().isDefined()) {
				this.inputRestriction = tablePaneValue.inputRestriction.get();
			}
		}

		/**
		 * Rebuilds the pane through the builder, attaching the card pane only when one was stored;
		 * valueOf throws IllegalArgumentException for a name that matches no constant.
		 */
		private Object readResolve() {
			MiTablePaneValue.MiBuilder tablePaneBuilder = new McBuilder(this.paneName);
			if (this.cardPane != null) {
				tablePaneBuilder = tablePaneBuilder.setAssociatedCardPane(this.cardPane);
			}
			tablePaneBuilder
					.setData(this.tableData)
					.setRowResponse(MiPaneInspector.MeResponseType.valueOf(this.responseType))
					.setCurrentRow(this.currentRow)
					.setRowOffset(this.rowOffset)
					.setRowCount(this.rowCount)
					.setPaneState(MePaneState.valueOf(this.paneState))
					.setActions(this.actionStateMap)
					.setInputRestriction(this.inputRestriction);
			return tablePaneBuilder.build();
		}
	}
}
