package com.zalralix.api.workspace.request.connection;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * How a record set is restricted by its parent's record.
 */
public interface MiRestrictionDescriptor extends Serializable {

	/**
	 * @return the foreign key the restriction follows, none when it is not one
	 */
	MiOpt<MiForeignKeyDescriptor> getRestrictionByForeignKey();

	/**
	 * Whether the restriction applies for the given parent record.
	 * MiForeignKeyDescriptor.isEnabled instead takes an optional record value.
	 */
	boolean isEnabled(MiDataValueMap parentRecord);
}
