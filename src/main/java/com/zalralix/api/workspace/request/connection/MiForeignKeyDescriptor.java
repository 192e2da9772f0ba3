package com.zalralix.api.workspace.request.connection;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * A foreign key from a host container's record to the records of a search container.
 */
public interface MiForeignKeyDescriptor extends Serializable {

	/**
	 * The foreign key's name, as a key.
	 */
	MiKey getName();

	MiContainerPaneName getHostContainerPaneName();

	/**
	 * MiForeignKeyRecordSet searches this pane for the records the key may refer to.
	 */
	MiContainerPaneName getSearchContainerPaneName();

	boolean isPopup();

	/**
	 * @return whether the key applies to the record (none: no record)
	 */
	boolean isEnabled(MiOpt<MiRecordValue> record);

	/**
	 * @return the key values the parent record refers to, by the referred record's field names
	 */
	MiDataValueMap getKeyDataValues(MiDataValueMap parentRecord, boolean includeSwitchFields);
}
