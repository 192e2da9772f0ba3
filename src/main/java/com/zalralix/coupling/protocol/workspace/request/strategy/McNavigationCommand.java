/*
 * Describes how a workspace pane gets its data when it is connected to a parent record, as
 * immutable command objects built through the static factory methods and the read builder. Each
 * command keeps its connection type and answers two questions. Its accept method passes it back to
 * the matching visit overload, so a visitor chooses what to do per command kind. Its
 * computeInputSeedFromParentRecord method works out which values of the parent record seed the new
 * pane: the whole parent record, only its foreign-key values, or an empty map. Commands that name
 * a target pane share its name through a common base, and search-style commands also share a field
 * list and a query.
 */
package com.zalralix.coupling.protocol.workspace.request.strategy;

import com.zalralix.api.McCallException;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiRestrictionDescriptor;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand;
import com.zalralix.api.workspace.request.strategy.MiNavigationProperties;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;
import java.util.Collection;

public abstract class McNavigationCommand implements MiNavigationCommand, MiNavigationProperties, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the private constructor. Because that constructor is private, only the nested
	 * classes below can extend this type, so the factory methods decide which command kinds exist.
	 */
	private final MeConnectionType connectionType;

	/**
	 * Pane command whose field names and query are optional. It is built only through its Builder,
	 * reached via read(...), and it passes the parent record through unchanged as its seed.
	 */
	private static final class McRead extends McPaneNavigationCommand implements MiRead {
		private static final long serialVersionUID = 1L;
		private final MiOpt<MiList<MiKey>> fieldNames;
		private final MiOpt<MiQuery> searchRestrictions;

		/**
		 * Mutable collector for a read command. The pane name and connection type are fixed at
		 * construction, while fieldNames and searchRestriction stay null until their setters are
		 * called.
		 */
		public static final class Builder implements MiRead.Builder {
			final MiContainerPaneName paneName;
			MiList<MiKey> fieldNames;
			MiQuery searchRestriction;
			final MeConnectionType connectionType;

			public Builder(final MiContainerPaneName paneName, final MeConnectionType connectionType) {
				this.paneName = paneName;
				this.connectionType = connectionType;
			}

			@Override
			public McRead.Builder setFieldNames(final Collection<MiKey> names) {
				// Sizes a new list to the input and copies the names into it, so later changes to
				// the caller's collection do not reach the built command. Calling this again
				// replaces the earlier list rather than adding to it.
				this.fieldNames = McTypeSafe.createArrayList(names.size());
				this.fieldNames.addAll(names);
				return this;
			}

			@Override
			public McRead.Builder setQuery(final MiQuery restriction) {
				this.searchRestriction = restriction;
				return this;
			}

			@Override
			public McRead build() {
				return new McRead(this);
			}
		}

		/**
		 * Wraps the builder values in options through McOpt.opt, so a setter that was never called
		 * still hands its null field to McOpt.opt.
		 */
		McRead(final Builder builder) {
			super(builder.paneName, builder.connectionType);
			this.fieldNames = McOpt.opt(builder.fieldNames);
			this.searchRestrictions = McOpt.opt(builder.searchRestriction);
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) throws McCallException {
			return visitor.visit(this);
		}

		@Override
		public MiDataValueMap computeInputSeedFromParentRecord(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			return parentRecord;
		}

		@Override
		public MiOpt<MiList<MiKey>> getFieldNames() {
			return this.fieldNames;
		}

		@Override
		public MiOpt<MiQuery> getQuery() {
			return this.searchRestrictions;
		}
	}

	/**
	 * Every command gets its connection type here; the subclasses that take a pane name pass it on
	 * through McPaneNavigationCommand.
	 */
	private McNavigationCommand(final MeConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	@Override
	public MeConnectionType getConnectionType() {
		return this.connectionType;
	}

	@Override
	public boolean isMounted() {
		if (this.connectionType == MeConnectionType.MOUNT) {
			return true;
		}
		return false;
	}

	/**
	 * True only for WITH. McWith always yields true, because its constructor fixes the type to
	 * WITH.
	 */
	public boolean isWithBound() {
		if (this.connectionType == MeConnectionType.WITH) {
			return true;
		}
		return false;
	}

	/**
	 * The command carries no pane. Its seed always ends up empty, whatever the parent holds.
	 */
	public static MiNavigationCommand createCommandGetNoRecord(final MeConnectionType connectionType) {
		return new McNoRecord(connectionType);
	}

	/**
	 * Uses an empty query and an empty field list, and the connection type is always WITH.
	 */
	public static MiPaneNavigationCommand createCommandGetWithRecord(final MiContainerPaneName paneName) {
		return new McWith(paneName);
	}

	/**
	 * The field list is stored as given rather than copied, so the caller should not change it
	 * afterwards.
	 */
	public static MiPaneNavigationCommand createCommandGetWithRecord(final MiContainerPaneName paneName, final MiQuery searchRestrictions,
			final MiList<MiKey> fieldNames) {
		return new McWith(paneName, searchRestrictions, fieldNames);
	}

	/**
	 * Returns a builder; the caller sets optional fields and then calls build().
	 */
	public static MiRead.Builder read(final MiContainerPaneName paneName, final MeConnectionType connectionType) {
		return new McRead.Builder(paneName, connectionType);
	}

	public static MiPaneNavigationCommand createCommandGetBoundRecord(final MiContainerPaneName paneName,
			final MiForeignKeyDescriptor foreignKeyDescriptor) {
		// Connection type is forced to BIND. The descriptor goes through McOpt.opt, and it is used
		// for the seed only when that option is defined.
		return new McRecord(paneName, McOpt.opt(foreignKeyDescriptor), MeConnectionType.BIND);
	}

	public static MiPaneNavigationCommand createCommandGetAnyRecord(final MiContainerPaneName paneName, final MeConnectionType connectionType) {
		// Passes no foreign-key descriptor, so this command's seed is always an empty map.
		return new McRecord(paneName, McOpt.<MiForeignKeyDescriptor> none(), connectionType);
	}

	/**
	 * The resulting command always yields an empty seed, even when the parent record has values.
	 */
	public static MiPaneNavigationCommand createCommandGetInitializedRecord(final MiContainerPaneName paneName,
			final MeConnectionType connectionType) {
		return new McInitializeBeforeCreate(paneName, connectionType);
	}

	public static MiPaneNavigationCommand createCommandGetAllRecords(final MiContainerPaneName paneName, final Collection<MiKey> fieldNames,
			final MiQuery searchRestriction, final MeConnectionType connectionType) {
		// No restriction descriptor, no record to update, no added row index and an empty
		// key-field list, so the seed is always empty and the update assertion in McRecordSet
		// never runs.
		return new McRecordSet(paneName, fieldNames, McOpt.<MiRestrictionDescriptor> none(), searchRestriction, connectionType);
	}

	public static MiPaneNavigationCommand createCommandRefreshRecord(final MiContainerPaneName paneName, final Collection<MiKey> fieldNames,
			final MiQuery searchRestriction, final MiOpt<Integer> addedRecordIndex, final MiRecordValue recordToUpdate,
			final MiOpt<Integer> recordToUpdateRowIndex, final MiFieldList keyFields, final MeConnectionType connectionType) {
		// Refresh variant without a restriction descriptor. A record to update is wrapped with
		// McOpt.opt; when that option is defined, the McRecordSet constructor asserts that it
		// holds an instance key or the key-field values.
		return new McRecordSet(paneName, fieldNames, McOpt.<MiRestrictionDescriptor> none(), searchRestriction, addedRecordIndex,
				McOpt.opt(recordToUpdate), recordToUpdateRowIndex, keyFields, connectionType);
	}

	public static MiPaneNavigationCommand createCommandGetRecordSet(final MiContainerPaneName paneName, final Collection<MiKey> fieldNames,
			final MiRestrictionDescriptor restrictionDescriptor, final MiQuery searchRestriction, final MeConnectionType connectionType) {
		// Like createCommandGetAllRecords, but the restriction descriptor can supply a foreign key
		// that seeds the command from the parent record.
		return new McRecordSet(paneName, fieldNames, McOpt.opt(restrictionDescriptor), searchRestriction, connectionType);
	}

	public static MiPaneNavigationCommand createCommandRefreshRecordOfRecordSet(final MiContainerPaneName paneName,
			final Collection<MiKey> fieldNames, final MiRestrictionDescriptor restrictionDescriptor, final MiQuery searchRestriction,
			final MiOpt<Integer> addedRecordIndex, final MiRecordValue recordToUpdate, final MiOpt<Integer> recordToUpdateRowIndex,
			final MiFieldList keyFields, final MeConnectionType connectionType) {
		// Combines the restriction descriptor of createCommandGetRecordSet with the refresh data
		// of createCommandRefreshRecord, so both the seed rule and the update assertion apply.
		return new McRecordSet(paneName, fieldNames, McOpt.opt(restrictionDescriptor), searchRestriction, addedRecordIndex, McOpt.opt(recordToUpdate),
				recordToUpdateRowIndex, keyFields, connectionType);
	}

	public static MiPaneNavigationCommand createCommandGetForeignKeyRecordSet(final MiContainerPaneName paneName,
			final Collection<MiKey> fieldNames, final MiQuery searchRestriction, final MiForeignKeyDescriptor foreignKeyDesc,
			final MiOpt<MiRecordValue> currentRecord, final MeConnectionType connectionType) {
		// The foreign-key descriptor here is required, not optional. It is dereferenced whenever
		// the parent record is non-empty.
		return new McForeignKeyRecordSet(paneName, fieldNames, searchRestriction, foreignKeyDesc, currentRecord, connectionType);
	}

	public static MiNavigationCommand createCommandReuseRecordSet(final MiOpt<MiRecordValue> currentRecord,
			final MiOpt<MiForeignKeyDescriptor> foreignKeyDescriptor, final MeConnectionType connectionType) {
		// No pane name. The seed depends on the connection type: WITH passes the parent through,
		// and other types use the optional descriptor.
		return new McReuseRecordSet(currentRecord, foreignKeyDescriptor, connectionType);
	}

	/* local command classes */

	private static abstract class McPaneNavigationCommand extends McNavigationCommand implements MiPaneNavigationCommand {
		private static final long serialVersionUID = 1L;
		/**
		 * Protected so that subclass toString methods can print it. A null name makes those
		 * toString calls throw NullPointerException.
		 */
		protected final MiContainerPaneName paneName;

		private McPaneNavigationCommand(final MiContainerPaneName paneName, final MeConnectionType connectionType) {
			super(connectionType);
			this.paneName = paneName;
		}

		@Override
		public MiContainerPaneName getContainerPaneName() {
			return this.paneName;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Command: DialogPane( ").append("paneName=").append(paneName.toString()).append(")");
			return sb.toString();
		}
	}

	/**
	 * Command with no target pane. Its seed is empty in both branches of
	 * computeInputSeedFromParentRecord.
	 */
	private static final class McNoRecord extends McNavigationCommand implements MiNoRecord, Serializable {
		private static final long serialVersionUID = 1L;

		McNoRecord(final MeConnectionType connectionType) {
			super(connectionType);
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) {
			return visitor.visit(this);
		}

		@Override
		public MiDataValueMap computeInputSeedFromParentRecord(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			// An empty parent is returned itself, and a non-empty one is replaced by a new empty
			// map. For example, a parent holding two values yields a map of zero values, so the
			// parent's values never reach the seed.
			if (parentRecord.isEmpty()) {
				return parentRecord;
			} else {
				return new McDataValueMap(); // returning empty seed
			}
		}

		@Override
		public String toString() {
			return "Command: NoRecord";
		}
	}

	private static final class McWith extends McPaneNavigationCommand implements MiWith {
		private static final long serialVersionUID = 1L;
		private final MiList<MiKey> fieldNames;
		private final MiQuery searchRestriction;

		/**
		 * Defaults: McQuery.empty() and an empty typed list, matching the one-argument factory.
		 */
		public McWith(final MiContainerPaneName paneName) {
			this(paneName, McQuery.empty(), McTypeSafe.<MiKey> emptyList());
		}

		public McWith(final MiContainerPaneName paneName, final MiQuery searchRestriction, final MiList<MiKey> fieldNames) {
			// WITH is hard-coded, so this command type cannot carry any other connection type.
			super(paneName, MeConnectionType.WITH);
			this.searchRestriction = searchRestriction;
			this.fieldNames = fieldNames;
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) throws McCallException {
			return visitor.visit(this);
		}

		@Override
		public MiDataValueMap computeInputSeedFromParentRecord(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			return parentRecord;
		}

		@Override
		public MiList<MiKey> getFieldNames() {
			return this.fieldNames;
		}

		@Override
		public MiQuery getQuery() {
			return this.searchRestriction;
		}
	}

	/**
	 * Single-record command whose seed comes from an optional foreign-key descriptor.
	 */
	private static final class McRecord extends McPaneNavigationCommand implements MiRecord, Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Package-private but final; set only by the constructor.
		 */
		final MiOpt<MiForeignKeyDescriptor> foreignKeyDescriptor;

		McRecord(final MiContainerPaneName paneName, final MiOpt<MiForeignKeyDescriptor> foreignKeyDescriptor, final MeConnectionType connectionType) {
			super(paneName, connectionType);
			this.foreignKeyDescriptor = foreignKeyDescriptor;
		}

		@Override
		public MiOpt<MiForeignKeyDescriptor> getForeignKeyDescriptor() {
			return this.foreignKeyDescriptor;
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) throws McCallException {
			return visitor.visit(this);
		}

		@Override
		public MiDataValueMap computeInputSeedFromParentRecord(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			// Both conditions must hold. For example, a defined descriptor with an empty parent,
			// or an undefined one with any parent, both give a new empty map, and only a defined
			// descriptor with a non-empty parent lets it pick key values, with or without switch
			// fields per the flag.
			if (this.foreignKeyDescriptor.isDefined() && !parentRecord.isEmpty()) {
				return this.foreignKeyDescriptor.get().getKeyDataValues(parentRecord, includeSwitchFields);
			} else {
				return new McDataValueMap(); // returning empty seed
			}
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Command: Record( ").append("pane=").append(paneName.toString()).append(")");
			return sb.toString();
		}

	}

	/**
	 * Shared base for commands that search a pane. It owns a copied field list and a query, and
	 * its toString gives the fragment that subclasses append inside their own text.
	 */
	private static abstract class McSearchNavigationCommand extends McPaneNavigationCommand implements MiSearchNavigationCommand, Serializable {
		private static final long serialVersionUID = 1L;
		private final MiList<MiKey> fieldNames;
		private final MiQuery searchRestriction;

		protected McSearchNavigationCommand(final MiContainerPaneName paneName, final Collection<MiKey> fieldNames, final MiQuery searchRestriction,
				final MeConnectionType connectionType) {
			super(paneName, connectionType);
			// The names are copied into a fresh list, so the command does not share the caller's
			// collection. The query is stored by reference.
			this.fieldNames = McTypeSafe.createArrayList();
			this.fieldNames.addAll(fieldNames);
			this.searchRestriction = searchRestriction;
		}

		@Override
		public MiList<MiKey> getFieldNames() {
			return this.fieldNames;
		}

		@Override
		public MiQuery getQuery() {
			return this.searchRestriction;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("fieldList=").append(fieldNames.toString()).append(", ").append("searchRestriction=").append(searchRestriction.toString());
			return sb.toString();
		}
	}

	/**
	 * Record-set command. It may also carry the data needed to refresh one row: an added row
	 * index, a record to update with its row index, and the key fields used to find that record.
	 */
	private static final class McRecordSet extends McSearchNavigationCommand implements MiRecordSet, Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * When defined, this may supply a foreign key that restricts the set to the parent record,
		 * and it is the only source of a non-empty seed.
		 */
		private final MiOpt<MiRestrictionDescriptor> restrictionDescriptor;
		private final MiOpt<Integer> addedRecordRowIndex;
		private final MiOpt<MiRecordValue> recordToUpdate;
		private final MiOpt<Integer> recordToUpdateRowIndex;
		private final MiFieldList keyFields;

		/**
		 * Full constructor; the other two constructors delegate here. The refresh factories call
		 * it directly so that an added row index can be passed.
		 */
		McRecordSet(final MiContainerPaneName paneName, final Collection<MiKey> fieldNames, final MiOpt<MiRestrictionDescriptor> restrictionDescriptor,
				final MiQuery searchRestriction, final MiOpt<Integer> addedRecordRowIndex, final MiOpt<MiRecordValue> recordToUpdate,
				final MiOpt<Integer> recordToUpdateRowIndex, final MiFieldList keyFields, final MeConnectionType connectionType) {
			super(paneName, fieldNames, searchRestriction, connectionType);
			this.restrictionDescriptor = restrictionDescriptor;
			this.addedRecordRowIndex = addedRecordRowIndex;
			this.recordToUpdate = recordToUpdate;
			this.recordToUpdateRowIndex = recordToUpdateRowIndex;
			this.keyFields = keyFields;
			// The check runs only when there is a record to update. Without one, an empty
			// key-field list is acceptable.
			if (recordToUpdate.isDefined()) {
				final MiRecordValue recordValue = recordToUpdate.get();
				final MiOpt<MiRecordValue> optInstanceKeyMap = McRecordValue.getInstanceKey(recordValue);
				// Passes if the record has an instance key, or if copying the values of every key
				// field succeeds. Otherwise McAssert fails construction with this message.
				McAssert.assertTrue(optInstanceKeyMap.isDefined() || recordValue.copyValuesOpt(keyFields.getFieldNames()).isDefined(),
						"Record-to-update must contain either an instance-key or the key-fields of the record.");
			}
		}

		/**
		 * Fills in an undefined added row index and delegates to the full constructor.
		 */
		McRecordSet(final MiContainerPaneName paneName, final Collection<MiKey> fieldNames, final MiOpt<MiRestrictionDescriptor> restrictionDescriptor,
				final MiQuery searchRestriction, final MiOpt<MiRecordValue> recordToUpdate, final MiOpt<Integer> recordToUpdateRowIndex,
				final MiFieldList keyFields, final MeConnectionType connectionType) {
			this(paneName, fieldNames, restrictionDescriptor, searchRestriction, McOpt.<Integer> none(), recordToUpdate, recordToUpdateRowIndex, keyFields,
					connectionType);
		}

		/**
		 * Plain search without refresh data: no record to update, no row index and a new empty
		 * McFieldList.
		 */
		McRecordSet(final MiContainerPaneName paneName, final Collection<MiKey> fieldNames, final MiOpt<MiRestrictionDescriptor> restrictionDescriptor,
				final MiQuery searchRestriction, final MeConnectionType connectionType) {
			this(paneName, fieldNames, restrictionDescriptor, searchRestriction, McOpt.<MiRecordValue> none(),
					McOpt.<Integer> none(), new McFieldList(), connectionType);
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) throws McCallException {
			return visitor.visit(this);
		}

		@Override
		public MiOpt<MiRestrictionDescriptor> getRestrictionDescriptor() {
			return this.restrictionDescriptor;
		}

		@Override
		public MiOpt<Integer> getAddedRowIndex() {
			return this.addedRecordRowIndex;
		}

		@Override
		public MiOpt<MiRecordValue> getRecordToUpdate() {
			return this.recordToUpdate;
		}

		@Override
		public MiFieldList getKeyFields() {
			return this.keyFields;
		}

		@Override
		public MiOpt<Integer> getRecordToUpdateRowIndex() {
			return this.recordToUpdateRowIndex;
		}

		@Override
		public MiDataValueMap computeInputSeedFromParentRecord(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			if (this.restrictionDescriptor.isDefined() && !parentRecord.isEmpty()) {
				final MiOpt<MiForeignKeyDescriptor> fkDescriptor = this.restrictionDescriptor.get().getRestrictionByForeignKey();
				if (fkDescriptor.isDefined()) {
					return fkDescriptor.get().getKeyDataValues(parentRecord, includeSwitchFields);
				}
			}
			return new McDataValueMap(); // returning empty seed
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Command: RecordSet( ").append("restrictionDescr=").append(restrictionDescriptor.toString()).append(", ")
					.append("searchRestriction=").append(", ").append("added record index=").append(addedRecordRowIndex).append(", ")
					.append("recordToUpdate=[").append(recordToUpdate.toString()).append("], ").append("recordToUpdateRowIndex=")
					.append(recordToUpdateRowIndex).append(", ").append(super.toString()).append(")");
			return sb.toString();
		}

	}

	/**
	 * Record-set command bound to a parent through a required foreign key. It may also carry the
	 * current record.
	 */
	private static final class McForeignKeyRecordSet extends McSearchNavigationCommand implements MiForeignKeyRecordSet, Serializable {
		private static final long serialVersionUID = 1L;
		private final MiForeignKeyDescriptor foreignKeyDesc;
		/**
		 * Package-private but final; it is returned by getCurrentData.
		 */
		final MiOpt<MiRecordValue> currentRecord;

		McForeignKeyRecordSet(final MiContainerPaneName paneName, final Collection<MiKey> fieldNames, final MiQuery searchRestriction,
				final MiForeignKeyDescriptor foreignKeyDesc, final MiOpt<MiRecordValue> currentRecord, final MeConnectionType connectionType) {
			super(paneName, fieldNames, searchRestriction, connectionType);
			this.foreignKeyDesc = foreignKeyDesc;
			this.currentRecord = currentRecord;
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) throws McCallException {
			return visitor.visit(this);
		}

		@Override
		public MiOpt<MiRecordValue> getCurrentData() {
			return this.currentRecord;
		}

		@Override
		public MiForeignKeyDescriptor getForeignKeyDescriptor() {
			return this.foreignKeyDesc;
		}

		@Override
		public MiDataValueMap computeInputSeedFromParentRecord(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			// Unlike McRecord and McRecordSet there is no option to check, because the descriptor
			// is required. A null descriptor would throw here only when the parent is non-empty.
			if (!parentRecord.isEmpty()) {
				return this.foreignKeyDesc.getKeyDataValues(parentRecord, includeSwitchFields);
			}
			return new McDataValueMap(); // returning empty seed
		}

		@Override
		public boolean isMounted() {
			// Same result as the inherited check: true only for MOUNT.
			if (getConnectionType() == MeConnectionType.MOUNT) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isWithBound() {
			if (getConnectionType() == MeConnectionType.WITH) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Command: ForeignKeyRecordSet( ").append("foreignKeyDesc=").append(foreignKeyDesc.toString()).append(", ").append(super.toString())
					.append(")");
			return sb.toString();
		}

	}

	/**
	 * Command for a record that is prepared before it is created. It never takes values from the
	 * parent record.
	 */
	private static final class McInitializeBeforeCreate extends McPaneNavigationCommand implements MiInitializedRecord, Serializable {
		private static final long serialVersionUID = 1L;

		public McInitializeBeforeCreate(final MiContainerPaneName paneName, final MeConnectionType connectionType) {
			super(paneName, connectionType);
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) throws McCallException {
			return visitor.visit(this);
		}

		@Override
		public MiDataValueMap computeInputSeedFromParentRecord(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			return new McDataValueMap();
		}

		@Override
		public boolean isMounted() {
			if (getConnectionType() == MeConnectionType.MOUNT) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isWithBound() {
			if (getConnectionType() == MeConnectionType.WITH) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Command: GetInitializedRecord( ").append("pane=").append(paneName.toString()).append(")");
			return sb.toString();
		}

	}

	/**
	 * Command with no pane name that reuses an existing record set. It holds the optional current
	 * record and an optional foreign-key descriptor for seeding.
	 */
	private static final class McReuseRecordSet extends McNavigationCommand implements MiReuseRecordSet, Serializable {
		private static final long serialVersionUID = 1L;
		private final MiOpt<MiRecordValue> currentRecord;
		private final MiOpt<MiForeignKeyDescriptor> foreignKeyDescriptor;

		public McReuseRecordSet(final MiOpt<MiRecordValue> currentRecord, final MiOpt<MiForeignKeyDescriptor> foreignKeyDescriptor,
				final MeConnectionType connectionType) {
			super(connectionType);
			this.currentRecord = currentRecord;
			this.foreignKeyDescriptor = foreignKeyDescriptor;
		}

		@Override
		public MiOpt<MiRecordValue> getCurrentRecord() {
			return this.currentRecord;
		}

		@Override
		public <T> T accept(final MiVisitor<T> visitor) throws McCallException {
			return visitor.visit(this);
		}

		@Override
		public MiDataValueMap computeInputSeedFromParentRecord(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			if (!parentRecord.isEmpty()) {
				if (getConnectionType() == MeConnectionType.WITH) {
					return parentRecord;
				} else {
					if (this.foreignKeyDescriptor.isDefined()) {
						return this.foreignKeyDescriptor.get().getKeyDataValues(parentRecord, includeSwitchFields);
					}
				}
			}
			return new McDataValueMap();
		}

		@Override
		public boolean isMounted() {
			if (getConnectionType() == MeConnectionType.MOUNT) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isWithBound() {
			if (getConnectionType() == MeConnectionType.WITH) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			// The current record is printed on an indented new line so that a long record value
			// stays readable in log output.
			sb.append("Command: ReuseRecordSet( ").append("fkDesc=").append(foreignKeyDescriptor.toString()).append(", ").append("connectionType=")
					.append(this.getConnectionType()).append(", ").append("currentRecord=\n   ").append(this.currentRecord.toString()).append(")");
			return sb.toString();
		}
	}

}
