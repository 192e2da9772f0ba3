/*
 * Holds one pane value as restore data, cut down to a single row when the source is a table pane
 * and a row index is given. The create factory builds that value once, and the record, row,
 * pane-name and pane-value accessors all read from it. The object always reports itself as defined
 * and without a lock.
 */
package com.zalralix.coupling.protocol.pane;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;

import java.io.Serializable;

public final class McDefaultRestoreData implements MiRestoreData, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only state; every accessor reads it, and it is never replaced after construction.
	 */
	private final MiPaneValue restoredPaneValue;

	private McDefaultRestoreData(final MiPaneValue restorePaneValue)
	{
		this.restoredPaneValue = restorePaneValue;
	}

	/**
	 * When the builder is a table builder and a row index is defined, the table is rebuilt to hold
	 * just that record at position 0. The row offset is set to the index so the record keeps its
	 * place, the row count is copied from the source, and the current row is the index. Example:
	 * index 7 of a 20-row pane gives one record, offset 7, count 20, current row 7. Any other
	 * combination keeps the source value unchanged.
	 */
	public static McDefaultRestoreData create(final MiPaneValue restoreBasedOnPaneValue,
			final MiOpt<Integer> restoreRowIndex)
	{
		final MiPaneValue.MiBuilder<?, ? extends MiPaneValue> builder = restoreBasedOnPaneValue.getBuilder();
		if (builder instanceof MiTablePaneValue.MiBuilder && restoreRowIndex.isDefined())
		{
			final MiTablePaneValue.MiBuilder tablePaneBuilder = (MiTablePaneValue.MiBuilder)builder;
			final MiRecordCollection records = new McRecordCollection(restoreBasedOnPaneValue.getRecordSpec());
			records.insertRecord(0, restoreBasedOnPaneValue.getRecord(restoreRowIndex.get()));
			tablePaneBuilder.setData(records);
			tablePaneBuilder.setRowOffset(restoreRowIndex.get()).setRowCount(restoreBasedOnPaneValue.getRowCount()).
					setRowResponse(MiPaneInspector.MeResponseType.CURRENT_ROW).setCurrentRow(restoreRowIndex.get());
			return new McDefaultRestoreData(tablePaneBuilder.build());
		}
		return new McDefaultRestoreData(restoreBasedOnPaneValue);
	}

	@Override
	public boolean isDefined() {
		return true;
	}

	/**
	 * Only a request for exactly this class returns the object; any other class, including an
	 * interface it implements, gives null.
	 */
	public Object getAdapter(final Class adapter) {
		if (adapter.equals(McDefaultRestoreData.class)) {
			return this;
		}
		return null;
	}

	public boolean hasLock()
	{
		return false;
	}

	/**
	 * Always a one-element list, since only one pane value is held.
	 */
	public MiCollection<MiPaneName> getPaneNames()
	{
		return McTypeSafe.createSingletonList(restoredPaneValue.getPaneName());
	}

	@Override
	public void updateWith(final MiRestoreData otherRestoreData) throws IllegalArgumentException
	{
	}

	public MiOpt<MiRecordValue> getRestoredRecord()
	{
		return restoredPaneValue.getCurrentRecord();
	}

	/**
	 * The pane name is not consulted; every name gets the current record of the single stored
	 * pane.
	 */
	public MiOpt<MiRecordValue> getCurrentRecordOfPane(final MiPaneName paneName)
	{
		return restoredPaneValue.getCurrentRecord();
	}

	public MiOpt<Integer> getCurrentRowOfPane(final MiPaneName paneName)
	{
		return restoredPaneValue.getCurrentRow();
	}

	public MiOpt<MiPaneValue> asPaneValue()
	{
		return McOpt.<MiPaneValue>opt(restoredPaneValue);
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("McDefaultRestoreData: ").append(getRestoredRecord());
		return sb.toString();
	}

}
