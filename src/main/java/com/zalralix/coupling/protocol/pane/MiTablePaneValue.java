/*
 * Describes a pane value holding a list of rows, each readable by row index as a record value or
 * as raw record data, with an optional parent row per index. Its builder sets the current row,
 * total row count, row offset, response type and data, and can link a card pane.
 */
package com.zalralix.coupling.protocol.pane;

import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

public interface MiTablePaneValue extends MiPaneValue {

	public MiList<MiRecordData> entryList();

	@Override
	public MiRecordValue getRecord(int rowIndex) throws IndexOutOfBoundsException;

	public MiRecordData getRecordData(int rowIndex)
			throws IndexOutOfBoundsException;

	public MiOpt<Integer> getParentOf(int rowIndex);

	@Override
	public MiBuilder getBuilder();

	/**
	 * McDefaultRestoreData.create casts to this builder when it narrows a table to a single row.
	 */
	public interface MiBuilder extends MiPaneValue.MiBuilder<MiBuilder, MiTablePaneValue> {
		MiBuilder setCurrentRow(int currentRow);

		MiBuilder setRowCount(int rowCount);

		MiBuilder setRowOffset(int rowOffset);

		MiBuilder setRowResponse(MiPaneInspector.MeResponseType responseType);

		MiBuilder setData(MiRecordCollection records);

		MiBuilder setData(MiRecordSpec spec, MiList<MiRecordData> recordData);

		MiBuilder setAssociatedCardPane(MiCardPaneValue cardPane);
	}

}
