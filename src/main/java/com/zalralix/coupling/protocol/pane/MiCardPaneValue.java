/*
 * Describes a pane value that shows one record, together with its restore data and an optional
 * dialog lock. Its builder sets the lock and fills the record from a spec with data values, record
 * data or a record data value, or from a record collection.
 */
package com.zalralix.coupling.protocol.pane;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordDataValue;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.McDialogLock;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.util.MiOpt;

public interface MiCardPaneValue extends MiPaneValue {

	MiRecordValue getRecord();

	MiRestoreData getRestoreData();

	MiOpt<McDialogLock> getLock();

	@Override
	MiBuilder getBuilder();

	/**
	 * The self-typed bound makes each setter return this builder type, so calls can be chained.
	 */
	public interface MiBuilder extends MiPaneValue.MiBuilder<MiBuilder, MiCardPaneValue> {
		MiBuilder setLock(MiOpt<McDialogLock> lock);

		MiBuilder setData(final MiRecordSpec recordSpec, final MiDataValueMap dataValues);

		MiBuilder setData(final MiRecordSpec recordSpec, final MiRecordDataValue recordDataValue);

		MiBuilder setData(MiRecordSpec spec, MiRecordData recordData);

		MiBuilder setData(MiRecordCollection records);
	}
}
