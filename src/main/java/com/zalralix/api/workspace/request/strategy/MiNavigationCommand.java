package com.zalralix.api.workspace.request.strategy;

import com.zalralix.api.McCallException;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiRestrictionDescriptor;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;
import java.util.Collection;

/**
 * What to read into a pane, relative to its parent's record; the kinds are told by accept.
 */
public interface MiNavigationCommand extends MiNavigationProperties, Serializable {

	<T> T accept(MiNavigationCommand.MiVisitor<T> visitor) throws McCallException;

	/**
	 * @return the values the pane's records take from the parent record
	 */
	MiDataValueMap computeInputSeedFromParentRecord(MiDataValueMap parentRecord, boolean includeSwitchFields);

	/** A command about one named pane. */
	interface MiPaneNavigationCommand extends MiNavigationCommand {
		/**
		 * The pane the command is about. MiNoRecord and MiReuseRecordSet do not extend this
		 * interface, so they name no pane.
		 */
		MiContainerPaneName getContainerPaneName();
	}

	/** A read of fields by a query. */
	interface MiSearchNavigationCommand extends MiPaneNavigationCommand {
		/**
		 * Always present for search commands, unlike MiRead, whose field names and query are both
		 * optional.
		 */
		MiList<MiKey> getFieldNames();

		MiQuery getQuery();
	}

	/** No record. */
	interface MiNoRecord extends MiNavigationCommand {
	}

	/** A plain read, with optional fields and query. */
	interface MiRead extends MiPaneNavigationCommand {
		MiOpt<MiList<MiKey>> getFieldNames();

		MiOpt<MiQuery> getQuery();

		/** Builds a read. */
		interface Builder {
			/**
			 * Each setter returns the builder, so calls chain until build.
			 */
			Builder setFieldNames(Collection<MiKey> fieldNames);

			Builder setQuery(MiQuery query);

			MiRead build();
		}
	}

	/** The parent's records. */
	interface MiWith extends MiPaneNavigationCommand {
		MiList<MiKey> getFieldNames();

		MiQuery getQuery();
	}

	/** One record, optionally the one a foreign key of the parent refers to. */
	interface MiRecord extends MiPaneNavigationCommand {
		/**
		 * None reads the record without following a foreign key of the parent.
		 */
		MiOpt<MiForeignKeyDescriptor> getForeignKeyDescriptor();
	}

	/** A record being initialized before it is created. */
	interface MiInitializedRecord extends MiPaneNavigationCommand {
	}

	/** A set of records, optionally restricted by the parent and refreshing one record. */
	interface MiRecordSet extends MiSearchNavigationCommand {
		/**
		 * None means the set is not restricted by the parent's record.
		 */
		MiOpt<MiRestrictionDescriptor> getRestrictionDescriptor();

		MiOpt<Integer> getAddedRowIndex();

		MiOpt<MiRecordValue> getRecordToUpdate();

		MiOpt<Integer> getRecordToUpdateRowIndex();

		MiFieldList getKeyFields();
	}

	/** The records a foreign key of the host record may refer to. */
	interface MiForeignKeyRecordSet extends MiSearchNavigationCommand {
		MiForeignKeyDescriptor getForeignKeyDescriptor();

		MiOpt<MiRecordValue> getCurrentData();
	}

	/** The records the client already holds, focusing another one. */
	interface MiReuseRecordSet extends MiNavigationCommand {
		/**
		 * The record to focus among those the client already holds; none when there is no such
		 * record.
		 */
		MiOpt<MiRecordValue> getCurrentRecord();
	}

	/** One visit method for each kind of command. */
	interface MiVisitor<T> {
		/**
		 * The only visit that declares no McCallException.
		 */
		T visit(MiNavigationCommand.MiNoRecord command);

		T visit(MiNavigationCommand.MiRead command) throws McCallException;

		T visit(MiNavigationCommand.MiWith command) throws McCallException;

		T visit(MiNavigationCommand.MiRecord command) throws McCallException;

		T visit(MiNavigationCommand.MiInitializedRecord command) throws McCallException;

		/**
		 * MiRecordSet and MiForeignKeyRecordSet are both search commands, yet each has its own
		 * visit method.
		 */
		T visit(MiNavigationCommand.MiRecordSet command) throws McCallException;

		T visit(MiNavigationCommand.MiForeignKeyRecordSet command) throws McCallException;

		T visit(MiNavigationCommand.MiReuseRecordSet command) throws McCallException;
	}
}
