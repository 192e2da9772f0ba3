/*
 * Builds restore data for a pane value. The optional lock keeper name and the transitive lock flag
 * pass unchanged into each McContainerPaneRestoreData it creates. The short constructor sets no
 * lock keeper and a non-transitive lock.
 */
package com.zalralix.coupling.protocol.pane.strategies;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.pane.McContainerPaneRestoreData;
import com.zalralix.coupling.protocol.pane.McContainerPaneValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Implementation of a restore data strategy that restores either the whole pane value
 * or only the given row of the pane.
 */
public class McRestoreHierarchyStrategy implements McContainerPaneValue.MiRestoreDataStrategy {

	/** Generated Serial UID */
	private static final long serialVersionUID = 1L;
	private final MiOpt<MiPaneName> lockKeeperName;
	private final boolean transitiveLock;
	private final boolean restoreAllRows;

	public McRestoreHierarchyStrategy(boolean restoreAllRows, MiPaneName lockKeeperName, boolean transitiveLock) {
		this(restoreAllRows, McOpt.opt(lockKeeperName), transitiveLock);
	}

	public McRestoreHierarchyStrategy(boolean restoreAllRows) {
		this(restoreAllRows, McOpt.<MiPaneName> none(), false);
	}

	private McRestoreHierarchyStrategy(boolean restoreAllRows, MiOpt<MiPaneName> lockKeeperName, boolean transitiveLock) {
		this.lockKeeperName = lockKeeperName;
		this.transitiveLock = transitiveLock;
		this.restoreAllRows = restoreAllRows;
	}

	public MiOpt<MiPaneName> getLockKeeperNameOpt() {
		return lockKeeperName;
	}

	public boolean getTransitiveLock() {
		return transitiveLock;
	}

	public boolean getRestoreAllRows() {
		return restoreAllRows;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McRestoreHierarchyStrategy: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public MiRestoreData getRestoreData(McContainerPaneValue paneValue, MiOpt<Integer> rowNumber) {
		// There are three cases. If all rows are restored or no row is given, the pane value is
		// kept whole. If a row is given and has data, the pane is cut down to that one record.
		// Otherwise the pane is emptied.
		if(restoreAllRows || rowNumber.isNone()) {
			return new McContainerPaneRestoreData(paneValue, rowNumber, lockKeeperName, transitiveLock);
		} else if(!rowNumber.isNone() && paneValue.hasRecordData(rowNumber.get())) {
			// create a pane value builder from the pane value
			final McContainerPaneValue.McBuilder paneBuilder = paneValue.getBuilder();
			// clean up data:
			final MiRecordCollection records = new McRecordCollection(paneValue.getRecordSpec());
			// The chosen record goes at index 0 of a fresh collection with the same record spec.
			// The row offset is set to the row number so that index 0 maps back to the original
			// position. For example, row 5 gives offset 5 and current row 5, while the row count
			// stays that of the full pane.
			records.insertRecord(0, paneValue.getRecord(rowNumber.get()));
			paneBuilder.setData(records);
			// build rest
			paneBuilder
					.setRowOffset(rowNumber.get())
					.setRowCount(paneValue.getRowCount())
					.setRowResponse(MiPaneInspector.MeResponseType.CURRENT_ROW)
					.setCurrentRow(rowNumber.get());
			return new McContainerPaneRestoreData(paneBuilder.build(), rowNumber, lockKeeperName, transitiveLock);
		} else {
			// simply restore no data
			return new McContainerPaneRestoreData(paneValue.getBuilder().setData(new McRecordCollection())
					.setRowResponse(MiPaneInspector.MeResponseType.NO_ROWS).setCurrentRow(-1).build(), rowNumber, lockKeeperName, transitiveLock);
		}
	}
}
