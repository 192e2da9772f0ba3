/*
 * Holds the restore state of a container pane: its pane value with linked panes, an optional
 * restored row and lock settings. The constructor drops a requested row that falls outside the
 * pane's loaded rows. updateWith merges another restore state by walking this pane hierarchy
 * recursively, patching panes whose name and key values match and reconnecting each pane only to
 * the panes it directly links. Query methods look up panes, rows, records and context panes, first
 * at the root and then among linked panes.
 */
package com.zalralix.coupling.protocol.pane;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;

import org.eclipse.core.runtime.Platform;

public class McContainerPaneRestoreData implements MiRestoreData, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final because updateWith replaces it with the rebuilt hierarchy.
	 */
	private McContainerPaneValue containerPaneValue;
	private final MiOpt<MiPaneName> lockKeeperName;
	private final boolean transitiveLock;

	/**
	 * Checked against the pane's row window only once, in the constructor.
	 */
	private final MiOpt<Integer> restoredRow;

	public McContainerPaneRestoreData(final McContainerPaneValue paneValue, final MiOpt<Integer> restoreRowNumber, final MiOpt<MiPaneName> lockKeeperName, final boolean transitiveLock) {
		// Valid rows run from rowOffset to rowOffset + rowCount - 1. With offset 20 and count 10,
		// rows 20 to 29 are kept, while 19 or 30 become none. An undefined row is kept as it is.
		if (restoreRowNumber.isDefined() && (restoreRowNumber.get() < paneValue.getRowOffset() || restoreRowNumber.get() >= paneValue.getRowCount() + paneValue.getRowOffset())) {
			this.restoredRow = McOpt.none();
		} else {
			this.restoredRow = restoreRowNumber;
		}
		this.containerPaneValue = paneValue;
		this.lockKeeperName = lockKeeperName;
		this.transitiveLock = transitiveLock;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// super is Object here, so this appends the default class-and-hash text rather than any
		// field contents.
		sb.append("McContainerPaneRestoreData: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public boolean isDefined() {
		return true;
	}

	public boolean hasLock() {
		// The lock is looked up on the root pane value using the stored keeper name and transitive
		// flag.
		return containerPaneValue.getLock(lockKeeperName, transitiveLock).isDefined();
	}

	public MiCollection<MiPaneName> getPaneNames() {
		// A set, so a pane name reached more than once is kept only once; the root's own name is
		// always included.
		final MiSet<MiPaneName> paneNames = McTypeSafe.createHashSet();
		paneNames.add(containerPaneValue.getPaneName());
		for (final McContainerPaneValue cpv : containerPaneValue.getLinkedPanes(true)) {
			paneNames.add(cpv.getPaneName());
		}
		return paneNames;
	}

	@Override
	public void updateWith(final MiRestoreData otherRestoreData) throws IllegalArgumentException {
		// Only restore data that adapts to this class can be merged; anything else raises
		// IllegalArgumentException.
		final MiOpt<McContainerPaneRestoreData> otherData = McTypeSafeAdapter.getAdapter(McContainerPaneRestoreData.class, otherRestoreData);
		if (otherData.isDefined()) {
			final McContainerPaneRestoreData other = otherData.get();
			// Only the pane value is replaced; restoredRow, lockKeeperName and transitiveLock keep
			// their constructor values.
			containerPaneValue = updateHierarchy(containerPaneValue, other);
		} else {
			throw new IllegalArgumentException(String.format("Cannot update restore-data:\n%s\n with:\n%s", this, otherRestoreData));
		}
	}

	/**
	 * Depth-first: each child is fully rebuilt before it is connected to its parent's builder, so
	 * build() returns the whole new subtree.
	 */
	private McContainerPaneValue updateHierarchy(final McContainerPaneValue paneValue, final McContainerPaneRestoreData updatedPaneHierarchy) {
		final McContainerPaneValue.McBuilder builder = getUpdatedWithBuilder(paneValue, updatedPaneHierarchy);
		for (final McContainerPaneValue directlyLinkedPane : paneValue.getLinkedPanes(false)) {
			builder.connectTo(updateHierarchy(directlyLinkedPane, updatedPaneHierarchy));
		}
		return builder.build();
	}

	private McContainerPaneValue.McBuilder getUpdatedWithBuilder(final McContainerPaneValue paneValue, final McContainerPaneRestoreData updatedPaneHierarchy) {
		// Both branches rebuild the pane with no connections; only panes reached again through
		// updateHierarchy get relinked, so a pane missing from the other hierarchy loses its own
		// subtree below it.
		final MiOpt<McContainerPaneValue> updated = updatedPaneHierarchy.containerPaneValue.getInHierarchy(paneValue.getPaneName());
		// The key comparison uses the key values of the pane being visited, at every level of the
		// hierarchy.
		if (updated.isDefined() && paneValue.getPaneKeyValues().isSameSetAs(updated.get().getPaneKeyValues())) {
			// The patch is applied before the builder is created from paneValue.
			paneValue.patchWith(updated.get());
			return new McContainerPaneValue.McBuilder(paneValue).noConnections();
		} else {
			// pane is not loaded or pane filter is different (detach it and all linked panes)
			return new McContainerPaneValue.McBuilder(paneValue).noConnections();
		}
	}
	
	// TODO: LIMITED ADAPTER 
	// Should get an adapter be of right client-type (e.g. workbench or eclipse)?
	
	public Object getAdapter(Class adapter) {
		// Asking for this class returns the instance itself without going through the platform.
		if (McContainerPaneRestoreData.class.equals(adapter)) {
			return this;
		}
		// Other types go to the Eclipse adapter manager, which returns null when no adapter is
		// registered.
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
	
	// RESTORE VALUE ADAPTER
	
	public McContainerPaneValue getPaneValue() {
		return containerPaneValue;
	}

	public MiOpt<McContainerPaneValue> getHierarchyPaneValue(final MiPaneName paneName) {
		return containerPaneValue.getInHierarchy(paneName);
	}

	public MiList<MiPaneValue> getContextPanes() {
		final MiList<MiPaneValue> contextPanes = McTypeSafe.createArrayList();
		contextPanes.addAll(containerPaneValue.getLinkedPanes(true));
		// Wraps a freshly filled list, so callers cannot change the returned list.
		return contextPanes.asUnmodifiableList();
	}

	public MiList<MiPaneValue> getContextPanesOf(final MiPaneName paneName) {
		final MiOpt<McContainerPaneValue> hierarchyPaneValue = getHierarchyPaneValue(paneName);
		if(hierarchyPaneValue.isDefined()) {
			final McContainerPaneValue restoredContainerPaneValue = hierarchyPaneValue.get();
			// The found pane's own restore data for its current row supplies the context panes. If
			// the pane is missing or its data does not adapt to this class, the result is an empty
			// list.
			final MiRestoreData generalRestoreData = restoredContainerPaneValue.getRestoreData(restoredContainerPaneValue.getCurrentRow());
			final MiOpt<McContainerPaneRestoreData> restoreData = McTypeSafeAdapter.getAdapter(McContainerPaneRestoreData.class, generalRestoreData);
			if(restoreData.isDefined()) {
				return restoreData.get().getContextPanes();
			}
		}
		return McTypeSafe.emptyList();
	}

	public MiOpt<Integer> getRestoredRowNumber() {
		return restoredRow;
	}

	public MiOpt<MiRecordValue> getRestoredRecord() {
		if (restoredRow.isDefined()) {
			// The record is read from the root pane at the row accepted by the constructor.
			return McOpt.opt(containerPaneValue.getRecord(restoredRow.get()));
		} else {
			return McOpt.none();
		}
	}

	public MiOpt<MiPaneValue> asPaneValue() {
		return McOpt.<MiPaneValue> opt(containerPaneValue);
	}
	
	public MiOpt<MiRecordValue> getCurrentRecordOfPane(final MiPaneName paneName) {
		// The root pane is matched by name first; otherwise the search goes through linked panes
		// with the flag set to true.
		if (containerPaneValue.getPaneName().equalsTS(paneName)) {
			return containerPaneValue.getCurrentRecord();
		}
		final MiOpt<McContainerPaneValue> linkedPane = containerPaneValue.getLinkedPane(paneName, true);
		if (linkedPane.isDefined()) {
			return linkedPane.get().getCurrentRecord();
		} else {
			return McOpt.none();
		}
	}

	public MiOpt<Integer> getCurrentRowOfPane(final MiPaneName paneName) {
		if (containerPaneValue.getPaneName().equalsTS(paneName)) {
			return containerPaneValue.getCurrentRow();
		}
		// Same lookup order as getCurrentRecordOfPane, but it returns the pane's current row
		// number instead of its record.
		final MiOpt<McContainerPaneValue> linkedPane = containerPaneValue.getLinkedPane(paneName, true);
		if (linkedPane.isDefined()) {
			return linkedPane.get().getCurrentRow();
		} else {
			return McOpt.none();
		}
	}
}
