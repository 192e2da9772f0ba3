/*
 * Represents a container pane as a table pane value that adds links to other container panes and
 * pluggable behaviour on top of a wrapped McTablePaneValue. Row, record, field and action queries
 * are delegated to the wrapped value. Key values, restore data and restrictions are computed by
 * strategy objects that receive this pane. McBuilder sends table settings to a nested table
 * builder and keeps the container-only settings itself, and build() passes both to the private
 * constructor. The set of panes reachable through connections is computed on first request and
 * cached per instance, and container locks are resolved from this pane first, then from a named
 * linked pane.
 */
package com.zalralix.coupling.protocol.pane;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiKeyFieldsInspector;
import com.zalralix.api.data.collection.MiKeyInspector;
import com.zalralix.api.data.collection.MiKeyValues;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordInspector;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.collection.MiValueInspector;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.McActionStateMap;
import com.zalralix.api.data.panevalue.McDialogLock;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.panevalue.MiContainerPaneLock;
import com.zalralix.api.data.panevalue.MiPaneAdmission;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.events.McContainerContextData;
import com.zalralix.api.events.MiContainerContextData;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.pane.internal.McContainerPaneValueInternal;
import com.zalralix.coupling.protocol.pane.strategies.McControlledTableRowRestrictionStrategy;
import com.zalralix.coupling.protocol.pane.strategies.McNoKeyStrategy;
import com.zalralix.coupling.protocol.pane.strategies.McNoRestoreDataStrategy;
import com.zalralix.coupling.protocol.pane.strategies.McNoRestrictionStrategy;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.util.Iterator;
import java.util.function.Predicate;

/**
 * Implements Serializable, and each strategy interface below extends Serializable, so a pane value
 * together with its strategies and connected panes can be serialized as one object graph.
 */
public final class McContainerPaneValue implements MiTablePaneValue, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Computes the container key of a pane from the whole pane; getPaneKeyValues passes this
	 * instance, so an implementation can read rows, the current row or the linked panes.
	 */
	public static interface MiContainerKeyStrategy extends Serializable {

		MiDataValueMap getContainerKey(McContainerPaneValue paneValue);
	}

	/**
	 * Produces restore data for the given pane; rowNumber may be none, and what that means is left
	 * to the implementation.
	 */
	public static interface MiRestoreDataStrategy extends Serializable {

		MiRestoreData getRestoreData(McContainerPaneValue paneValue, MiOpt<Integer> rowNumber);
	}

	/**
	 * Yields the restriction for a pane and an optional row; the result may be none when no
	 * restriction applies.
	 */
	public static interface MiRestrictionStrategy extends Serializable {

		MiOpt<MiRestriction> getRestriction(McContainerPaneValue paneValue, MiOpt<Integer> rowNumber);
	}

	/**
	 * Table-related setters forward to the nested table builder and return this builder for
	 * chaining. The defaults are no key, no restore data, a controlled-row restriction strategy
	 * and no lock. The restriction default differs from empty(), which uses
	 * McNoRestrictionStrategy.
	 */
	public static class McBuilder implements MiTablePaneValue.MiBuilder {

		private final McTablePaneValue.McBuilder tablePaneValueBuilder;
		/**
		 * A linked hash set keeps panes in the order connectTo added them and ignores a pane that
		 * is already present, which fixes the order in which getLinkedPanes traverses.
		 */
		private final MiSet<McContainerPaneValue> connectedPanes = McTypeSafe.createLinkedHashSet();
		private MiContainerKeyStrategy keyStrategy = McNoKeyStrategy.create();
		private MiRestoreDataStrategy restoreDataStrategy = McNoRestoreDataStrategy.create();
		private MiRestrictionStrategy restrictionStrategy = new McControlledTableRowRestrictionStrategy(McOpt.none());
		private MiOpt<MiContainerPaneLock> optLock = McOpt.none();

		public McBuilder(MiPaneName paneName) {
			tablePaneValueBuilder = new McTablePaneValue.McBuilder(paneName);
		}

		/**
		 * Seeds a builder from an existing pane. Strategies and lock are taken by reference, and
		 * the connected panes are copied into this builder's own set, so changing the builder's
		 * connections does not change the source pane.
		 */
		public McBuilder(McContainerPaneValue pane) {
			tablePaneValueBuilder = new McTablePaneValue.McBuilder(pane.tablePaneValue);
			keyStrategy = pane.keyStrategy;
			restoreDataStrategy = pane.restoreDataStrategy;
			restrictionStrategy = pane.restrictionStrategy;
			connectedPanes.clear();
			connectedPanes.addAll(pane.connectedPanes);
			optLock = pane.optLock;
		}

		@Override
		public McBuilder setData(MiRecordCollection tableData) {
			tablePaneValueBuilder.setData(tableData);
			return this;
		}

		@Override
		public McBuilder setRowResponse(MiPaneInspector.MeResponseType theResponseType) {
			tablePaneValueBuilder.setRowResponse(theResponseType);
			return this;
		}

		@Override
		public McBuilder setRowOffset(int theRowOffset) {
			tablePaneValueBuilder.setRowOffset(theRowOffset);
			return this;
		}

		@Override
		public McBuilder setRowCount(int theRowCount) {
			tablePaneValueBuilder.setRowCount(theRowCount);
			return this;
		}

		@Override
		public McBuilder setCurrentRow(int theCurrentRow) {
			tablePaneValueBuilder.setCurrentRow(theCurrentRow);
			return this;
		}

		/**
		 * Replaces any lock set earlier; getLock(MiOpt, boolean) returns this lock in preference
		 * to a lock kept by any linked pane.
		 */
		public McBuilder setLock(MiContainerPaneLock lock) {
			optLock = McOpt.opt(lock);
			return this;
		}

		public McBuilder setContainerKeyStrategy(MiContainerKeyStrategy strategy) {
			keyStrategy = strategy;
			return this;
		}

		public McBuilder setRestrictionStrategy(MiRestrictionStrategy strategy) {
			restrictionStrategy = strategy;
			return this;
		}

		public McBuilder setRestoreDataStrategy(MiRestoreDataStrategy strategy) {
			restoreDataStrategy = strategy;
			return this;
		}

		/**
		 * Adds panes as they are, so the connections of each added pane are also followed when the
		 * built pane is asked for transitive links.
		 */
		public McBuilder connectTo(McContainerPaneValue... otherPaneValues) {
			for(final McContainerPaneValue cpv : otherPaneValues) {
				connectedPanes.add(cpv);
			}
			return this;
		}

		/**
		 * Drops every connection, for example after seeding the builder from a pane whose links
		 * should not carry over.
		 */
		public McBuilder noConnections() {
			connectedPanes.clear();
			return this;
		}

		@Override
		public McContainerPaneValue build() {
			return new McContainerPaneValue(this);
		}

		@Override
		public McBuilder setPaneState(MePaneState state) {
			tablePaneValueBuilder.setPaneState(state);
			return this;
		}

		@Override
		public McBuilder setActions(McActionStateMap actions) {
			tablePaneValueBuilder.setActions(actions);
			return this;
		}

		@Override
		public McBuilder setInputRestriction(MiRestriction restriction) {
			tablePaneValueBuilder.setInputRestriction(restriction);
			return this;
		}

		@Override
		public McBuilder setData(MiRecordSpec recordSpec, MiList<MiRecordData> recordData) {
			return setData(new McRecordCollection(recordSpec, recordData));
		}

		/**
		 * Always throws, because a container pane cannot have an associated card pane; callers
		 * must not call this on a container builder.
		 */
		@Override
		public MiTablePaneValue.MiBuilder setAssociatedCardPane(MiCardPaneValue theCardPane) {
			throw McError.createNotSupported("Method setAssociatedCardPane(...) is not supported for ContainrPaneValues");
		}

	}

	/**
	 * Holds all row, field and action data; almost every query method below delegates to it
	 * unchanged.
	 */
	private final McTablePaneValue tablePaneValue;
	// Panes directly connected to this pane
	private final MiSet<McContainerPaneValue> connectedPanes = McTypeSafe.createLinkedHashSet();
	/**
	 * Stays none until the first getLinkedPanes(true) call, which fills it; it is never reset, and
	 * copies and builders start without it.
	 */
	private MiOpt<MiSet<McContainerPaneValue>> transitiveConnectedPanes = McOpt.none();
	private final MiContainerKeyStrategy keyStrategy;
	private final MiRestoreDataStrategy restoreDataStrategy;
	private final MiRestrictionStrategy restrictionStrategy;
	private final MiOpt<MiContainerPaneLock> optLock;

	/**
	 * Used only by empty(): an empty table value with no connections, no key, no restore data, no
	 * restriction and no lock.
	 */
	private McContainerPaneValue(MiPaneName paneName) {
		this(new McTablePaneValue.McBuilder(paneName).build(), McTypeSafe.<McContainerPaneValue> emptySet(), McNoKeyStrategy.create(), McNoRestoreDataStrategy
				.create(), McNoRestrictionStrategy.create(), McOpt.<MiContainerPaneLock> none());
	}

	private McContainerPaneValue(McBuilder builder) {
		this(builder.tablePaneValueBuilder.build(), builder.connectedPanes, builder.keyStrategy, builder.restoreDataStrategy, builder.restrictionStrategy, builder.optLock);
	}

	/**
	 * The connected set is copied into this pane's own set, while the table value, strategies and
	 * lock are stored by reference.
	 */
	private McContainerPaneValue(McTablePaneValue tablePaneValue, MiSet<McContainerPaneValue> connectedPanes, MiContainerKeyStrategy keyStrategy,
			MiRestoreDataStrategy restoreDataStrategy, MiRestrictionStrategy restrictionStrategy, MiOpt<MiContainerPaneLock> optLock) {
		this.tablePaneValue = tablePaneValue;
		this.connectedPanes.addAll(connectedPanes);
		this.keyStrategy = keyStrategy;
		this.restoreDataStrategy = restoreDataStrategy;
		this.restrictionStrategy = restrictionStrategy;
		this.optLock = optLock;
	}

	public static McContainerPaneValue empty(MiPaneName paneName) {
		return new McContainerPaneValue(paneName);
	}

	/**
	 * Copies the table value and each connected pane recursively, so a pane reached through two
	 * paths becomes two separate copies. Strategies and lock are shared with the original.
	 */
	@Override
	public McContainerPaneValue deepCopy() {
		final MiSet<McContainerPaneValue> connectedPanesCopies = McTypeSafe.createLinkedHashSet();
		for(final McContainerPaneValue connectedPane : connectedPanes) {
			connectedPanesCopies.add(connectedPane.deepCopy());
		}
		return new McContainerPaneValue(tablePaneValue.deepCopy(), connectedPanesCopies, keyStrategy, restoreDataStrategy, restrictionStrategy, optLock);
	}

	/**
	 * The table subset is cast to McTablePaneValue and gets the same connections, strategies and
	 * lock as this pane.
	 */
	@Override
	public MiPaneValue getSubset(Iterable<MiKey> columns) throws IllegalArgumentException {
		final McTablePaneValue subset = (McTablePaneValue)tablePaneValue.getSubset(columns);
		return new McContainerPaneValue(subset, connectedPanes, keyStrategy, restoreDataStrategy, restrictionStrategy, optLock);
	}

	@Override
	public MiRecordSpec getRecordSpec() {
		return tablePaneValue.getRecordSpec();
	}

	/**
	 * The key comes from the configured strategy and not from the table data; with the default
	 * builder strategy it is whatever McNoKeyStrategy returns.
	 */
	@Override
	public MiDataValueMap getPaneKeyValues() {
		return keyStrategy.getContainerKey(this);
	}

	@Override
	public MiRestoreData getRestoreData(MiOpt<Integer> rowNumber) {
		return restoreDataStrategy.getRestoreData(this, rowNumber);
	}

	public MiOpt<MiRestriction> getRestriction(MiOpt<Integer> rowNumber) {
		return restrictionStrategy.getRestriction(this, rowNumber);
	}

	// PaneValue table interface

	@Override
	public MiOpt<Integer> getCurrentRow() {
		return tablePaneValue.getCurrentRow();
	}

	@Override
	public int getRowOffset() {
		return tablePaneValue.getRowOffset();
	}

	/**
	 * An unseeded pane always reports NO_ROWS, whatever response type the wrapped table value
	 * holds.
	 */
	@Override
	public MiPaneInspector.MeResponseType getResponseType() {
		if(isUnseeded()) {
			return MiPaneInspector.MeResponseType.NO_ROWS;
		}
		return tablePaneValue.getResponseType();
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		return tablePaneValue.getTotalRowCount();
	}

	// PaneValue row interface

	@Override
	public void patchWith(MiPaneValue paneValue) {
		final MiOpt<McContainerPaneValue> cpv = McTypeSafeAdapter.getAdapter(McContainerPaneValue.class, paneValue);
		if(cpv.isDefined()) {
			tablePaneValue.patchWith(cpv.get().tablePaneValue);
		} else {
			throw new UnsupportedOperationException("Cannot update one pane type with another");
		}
	}

	@Override
	public boolean isUnseeded() {
		return tablePaneValue.isUnseeded();
	}

	@Override
	public boolean isPartialData() {
		return tablePaneValue.isPartialData();
	}

	@Override
	public MiList<MiRecordData> entryList() {
		return tablePaneValue.entryList();
	}

	@Override
	public MiRecordValue getRecord(int rowNumber) throws IndexOutOfBoundsException {
		return tablePaneValue.getRecord(rowNumber);
	}

	public MiOpt<MiRecordInspector> getRecordOpt(MiValueInspector keys) {
		return tablePaneValue.getRecordOpt(keys);
	}

	@Override
	public MiOpt<Integer> getRowIndexOpt(MiValueInspector keys) {
		return tablePaneValue.getRowIndexOpt(keys);
	}

	public MiOpt<Integer> getRowIndexOpt(MiValueInspector key, int hintRow) {
		return tablePaneValue.getRowIndexOpt(key, hintRow);
	}

	@Override
	public MiOpt<Integer> getParentOf(int rowNumber) {
		return tablePaneValue.getParentOf(rowNumber);
	}

	/**
	 * Returns a builder seeded from this pane, so a changed copy can be built without altering
	 * this instance.
	 */
	@Override
	public McBuilder getBuilder() {
		return new McBuilder(this);
	}

	public MePaneType getPaneType() {
		return tablePaneValue.getPaneType();
	}

	public int getFieldCount() {
		return tablePaneValue.getFieldCount();
	}

	public int getFieldIndex(MiKey fieldName) {
		return tablePaneValue.getFieldIndex(fieldName);
	}

	@Override
	public boolean hasRecordData(int rowNumber) {
		return tablePaneValue.hasRecordData(rowNumber);
	}

	@Override
	public MiKeyValues getKeyValues(int rowNumber) {
		return tablePaneValue.getKeyValues(rowNumber);
	}

	@Override
	public Iterable<MiPaneAdmission.MiRecordValueEntry> getRecordEntries() {
		return tablePaneValue.getRecordEntries();
	}

	@Override
	public Iterable<MiPaneAdmission.MiRecordDataEntry> getRecordDataEntries() {
		return tablePaneValue.getRecordDataEntries();
	}

	public MiOpt<McDataValue> getFieldValue(MiKey fieldName, int rowNumber) {
		return tablePaneValue.getFieldValue(fieldName, rowNumber);
	}

	@Override
	public MiOpt<MiRecordValue> getCurrentRecord() {
		return tablePaneValue.getCurrentRecord();
	}

	@Override
	public MiOpt<MiRecordInspector> getCurrentRecordInspector() {
		return tablePaneValue.getCurrentRecordInspector();
	}

	public Iterable<MiPaneInspector.MiRecordInspectorEntry> getRecordInspectorEntries() {
		return tablePaneValue.getRecordInspectorEntries();
	}

	@Override
	public MiOpt<MiRestriction> getPaneRestriction() {
		return tablePaneValue.getPaneRestriction();
	}

	@Override
	public int getRowCount() {
		return tablePaneValue.getRowCount();
	}

	public boolean isSequential() {
		return tablePaneValue.isSequential();
	}

	@Override
	public MePaneState getPaneState() {
		return tablePaneValue.getPaneState();
	}

	public boolean isPaneReadOnly() {
		return tablePaneValue.isPaneReadOnly();
	}

	public MiOpt<Boolean> isActionEnabled(MiKey actionServerName) {
		return tablePaneValue.isActionEnabled(actionServerName);
	}

	public MiOpt<Boolean> isActionEnabled(MeStandardPaneAction action) {
		return tablePaneValue.isActionEnabled(action);
	}

	public McActionStateMap getActionStateMap() {
		return tablePaneValue.getActionStateMap();
	}

	@Override
	public MiRecordData getRecordData(int rowNumber) throws IndexOutOfBoundsException {
		return tablePaneValue.getRecordData(rowNumber);
	}

	public MiPaneValue toPaneValue(MiPaneName paneName) {
		return tablePaneValue.toPaneValue(paneName);
	}

	public MiPaneValue toPaneValue(MePaneType paneType) {
		return tablePaneValue.toPaneValue(paneType);
	}

	public <PV extends MiPaneValue> PV toPaneValue(MiPaneName paneName, Class<PV> clazz) {
		return tablePaneValue.toPaneValue(paneName, clazz);
	}

	public <PV extends MiPaneValue> PV toPaneValue(MePaneType paneType, Class<PV> clazz) {
		return tablePaneValue.toPaneValue(paneType, clazz);
	}

	/**
	 * Returns the dialog lock of the wrapped table value, which is separate from the container
	 * lock handled by getLock(MiOpt, boolean).
	 */
	public MiOpt<McDialogLock> getLock() {
		return tablePaneValue.getLock();
	}

	public MiOpt<MiRecordInspector> anyRecord() {
		return tablePaneValue.anyRecord();
	}

	public Iterable<MiRecordInspector> allRecords() {
		return tablePaneValue.allRecords();
	}

	public Iterable<MiRecordInspector> matchAll() {
		return tablePaneValue.matchAll();
	}

	public Iterable<MiRecordInspector> matchBy(MiExpression<McBooleanDataValue> expr) {
		return tablePaneValue.matchBy(expr);
	}

	public Iterable<MiRecordInspector> matchBy(Predicate<MiValueInspector> predicate) {
		return tablePaneValue.matchBy(predicate);
	}

	public Iterable<MiRecordInspector> matchBy(MiValueInspector values) {
		return tablePaneValue.matchBy(values);
	}

	public MiCollection<MiRecordValue> copyRecords() {
		return tablePaneValue.copyRecords();
	}

	@Override
	public MiCollection<MiRecordValue> copyRecords(MiExpression<McBooleanDataValue> expr) {
		return tablePaneValue.copyRecords(expr);
	}

	public MiCollection<MiRecordValue> copyRecords(MiValueInspector keys) {
		return tablePaneValue.copyRecords(keys);
	}

	public Iterator<MiRecordInspector> iterator() {
		return tablePaneValue.iterator();
	}

	public MiKeyInspector getAlternativeKeyValues(int rowNumber) {
		return tablePaneValue.getAlternativeKeyValues(rowNumber);
	}

	public MiKeyFieldsInspector getAlternativeKeyFields() {
		return tablePaneValue.getAlternativeKeyFields();
	}

	public MiOpt<MiRecordInspector> getRecordOpt(int rowNumber) {
		return tablePaneValue.getRecordOpt(rowNumber);
	}

	/**
	 * Without transitive, returns the direct connection set itself. With transitive, runs a
	 * breadth-first traversal over connectedPanes of each reached pane. Example: A links to B, B
	 * links to C and A, and C links to D; A's transitive set is B, C, D, because A is skipped by
	 * the equals check when reached again.
	 */
	public MiCollection<McContainerPaneValue> getLinkedPanes(boolean transitive) {
		if(!transitive) {
			return connectedPanes;
		} else if(transitiveConnectedPanes.isNone()) {
			// compute transitive panes
			final MiSet<McContainerPaneValue> transitivePanes = McTypeSafe.<McContainerPaneValue> createLinkedHashSet();
			// Direct connections go in first, unfiltered, so they head the result in their
			// original order; the this-check below applies only to panes reached indirectly.
			transitivePanes.addAll(connectedPanes);
			// traverse to find transitive connections
			final MiSet<McContainerPaneValue> handled = McTypeSafe.<McContainerPaneValue> createHashSet();
			final MiList<McContainerPaneValue> unhandled = McTypeSafe.createArrayList();
			unhandled.addAll(connectedPanes);
			while(!unhandled.isEmpty()) {
				// Removing from the front gives first-in-first-out order, so nearer panes are
				// expanded and added before farther ones.
				final McContainerPaneValue next = unhandled.remove(0);
				handled.add(next);
				for(final McContainerPaneValue cpv : next.connectedPanes) {
					if(!handled.containsTS(cpv) && !unhandled.containsTS(cpv) && !cpv.equals(this)) {
						transitivePanes.add(cpv);
						unhandled.add(cpv);
					}
				}
			}
			// cache transitive panes
			transitiveConnectedPanes = McOpt.opt(transitivePanes);
		}
		return transitiveConnectedPanes.get();
	}

	/**
	 * Returns the first linked pane whose name matches, in iteration order. Because direct
	 * connections come first in the transitive set, a direct connection wins over a farther pane
	 * with the same name.
	 */
	public MiOpt<McContainerPaneValue> getLinkedPane(MiPaneName connectedPaneName, boolean transitive) {
		for(final McContainerPaneValue linkedPaneValue : getLinkedPanes(transitive)) {
			if(linkedPaneValue.getPaneName().equalsTS(connectedPaneName)) {
				return McOpt.opt(linkedPaneValue);
			}
		}
		return McOpt.none();
	}

	/**
	 * Searches this pane plus all transitively linked panes. The hash set has no defined order, so
	 * if several panes share the name, which one is returned is not fixed.
	 */
	public MiOpt<McContainerPaneValue> getInHierarchy(MiPaneName paneName) {
		final MiSet<McContainerPaneValue> hierarchy = McTypeSafe.<McContainerPaneValue> createHashSet().append(this);
		hierarchy.addAll(getLinkedPanes(true));
		for(final McContainerPaneValue cpv : hierarchy) {
			if(cpv.getPaneName().equalsTS(paneName)) {
				return McOpt.opt(cpv);
			}
		}
		return McOpt.none();
	}

	/**
	 * This pane's own container lock wins. Otherwise the lock of the named linked pane is used,
	 * taking only that pane's own lock and not searching further. The result is none if no name is
	 * given, the pane is not found or it has no lock.
	 */
	public MiOpt<MiContainerPaneLock> getLock(MiOpt<MiPaneName> lockKeeperName, boolean transitive) {
		if(optLock.isDefined()) {
			return optLock;
		} else if(lockKeeperName.isDefined()) {
			final MiOpt<McContainerPaneValue> lockKeeper = getLinkedPane(lockKeeperName.get(), transitive);
			if(lockKeeper.isDefined()) {
				return lockKeeper.get().optLock;
			}
		}
		return McOpt.none();
	}

	@Override
	public MiPaneName getPaneName() {
		return tablePaneValue.getPaneName();
	}

	/**
	 * Only direct connections are consulted, and a connected pane without a current record is
	 * skipped, so the context may list fewer panes than are connected.
	 */
	public MiContainerContextData getContextData() {
		final McContainerContextData.McBuilder contextBuilder = McContainerContextData.builder();
		for(final McContainerPaneValue connectedPaneValue : connectedPanes) {
			final MiOpt<MiRecordValue> currentRecord = connectedPaneValue.getCurrentRecord();
			if(currentRecord.isDefined()) {
				contextBuilder.addContextPane(connectedPaneValue.getPaneName(), currentRecord.get());
			}
		}
		return contextBuilder.build();
	}

	/**
	 * Builds a new wrapper on each call, exposing the connections, strategies and lock but not the
	 * table value.
	 */
	@Deprecated
	public McContainerPaneValueInternal getInternal() {
		return new McContainerPaneValueInternal(connectedPanes, keyStrategy, restoreDataStrategy, restrictionStrategy, optLock);
	}
}
