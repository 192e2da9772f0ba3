package com.zalralix.api.container.launcher.framework;

import com.zalralix.api.McCallException;
import com.zalralix.api.McNavigationFailedException;
import com.zalralix.api.container.McContainerPaneNode;
import com.zalralix.api.container.McContainerRestriction;
import com.zalralix.api.container.MiContainerPaneNode;
import com.zalralix.api.container.MiContainerRestriction;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.McActionStateMap;
import com.zalralix.api.data.panevalue.McDataPartitionValue;
import com.zalralix.api.data.panevalue.McDialogLock;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.data.recordvalue.internal.McRecordData;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.McTableRowKeyRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.dialog.McDialogRestoreData;
import com.zalralix.coupling.protocol.pane.McCardPaneValue;
import com.zalralix.coupling.protocol.pane.McDefaultRestoreData;
import com.zalralix.coupling.protocol.pane.McTablePaneValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.List;

/**
 * Stand-in for the application server's opened container: runs the operations of the panes of
 * one container instance against the in-memory record store of each pane's container and puts the
 * resulting card or table pane value into the node. A card shows one record with its lock and is
 * restricted by its key; a table (or filter) shows all the records its restriction selects, the
 * row the operation concerned being current. Row operations take the row from a table row
 * restriction.
 */
final class McContainerPersister implements MiContainerPersister {

	/** Selects every record. */
	private static final MiRestriction ALL_RECORDS = new McKeyValuesRestriction(McDataValueMap.EMPTY);

	private final MiContainerName containerName;

	McContainerPersister(final MiContainerName containerName) {
		this.containerName = containerName;
	}

	@Override
	public MiContainerName getTopContainerName() {
		return containerName;
	}

	@Override
	public MiContainerSpec specify() throws Exception {
		return McRecordStore.get(containerName).getSpec();
	}

	@Override
	public void read(final MiContainerPaneNode node, final MiContainerRestriction restriction, final MiParameters parameters) throws Exception {
		show(node, restriction.getRestriction());
	}

	/**
	 * A card gets a new record of empty values, seeded with the values of a key-values
	 * restriction; a table gets it as the current row (the restriction's row, else row 0) among
	 * the records of the restriction. The pane is in state INIT until the record is created.
	 */
	@Override
	public void initialize(final MiContainerPaneNode node, final MiOpt<MiContainerRestriction> restriction, final MiParameters parameters) throws Exception {
		final McRecordStore store = store(node);
		final MiRecordValue record = store.emptyRecord();
		final MiOpt<MiRestriction> paneRestriction = restriction.map(r -> paneRestrictionOf(r.getRestriction()));
		if (paneRestriction.isDefined() && paneRestriction.get() instanceof McKeyValuesRestriction) {
			record.putAll(((McKeyValuesRestriction) paneRestriction.get()).getKeyValues().getSubSet(store.getRecordSpec(), MiDataValueMap.Mode.LOOSE));
		}
		if (isCard(node)) {
			paneNode(node).setPaneValue(new McCardPaneValue.McBuilder(paneNameOf(node)) //
					.setData(collection(store, McTypeSafe.<MiRecordValue> createSingletonList(record))) //
					.setPaneState(MePaneState.INIT) //
					.setActions(McActionStateMap.empty()) //
					.build());
		} else {
			final int row = restriction.isDefined() && restriction.get().getRestriction() instanceof McTableRowKeyRestriction
					? ((McTableRowKeyRestriction) restriction.get().getRestriction()).getRowNumber()
					: 0;
			final int rowCount = paneRestriction.isDefined() ? store.select(paneRestriction.get()).size() : 0;
			paneNode(node).setPaneValue(new McTablePaneValue.McBuilder(paneNameOf(node)) //
					.setData(collection(store, McTypeSafe.<MiRecordValue> createSingletonList(record))) //
					.setRowResponse(MiPaneInspector.MeResponseType.CURRENT_ROW) //
					.setCurrentRow(row) //
					.setRowOffset(row) //
					.setRowCount(rowCount + 1) //
					.setPaneState(MePaneState.INIT) //
					.setActions(McActionStateMap.empty()) //
					.setInputRestriction(paneRestriction.getElse(null)) //
					.build());
		}
	}

	/**
	 * The record goes before the row of a row restriction, else after all records.
	 */
	@Override
	public void create(final MiContainerPaneNode node, final MiOpt<MiContainerRestriction> restriction, final MiRecordValue record, final MiParameters parameters)
			throws Exception {
		final McRecordStore store = store(node);
		MiOpt<MiDataValueMap> beforeKey = McOpt.none();
		if (restriction.isDefined()) {
			final List<MiRecordValue> row = store.select(restriction.get().getRestriction());
			if (!row.isEmpty()) {
				beforeKey = McOpt.opt(store.keyOf(row.get(0)));
			}
		}
		final MiRecordValue created = store.insert(record, beforeKey);
		showChanged(node, store, restriction.map(MiContainerRestriction::getRestriction), store.keyOf(created));
	}

	@Override
	public void update(final MiContainerPaneNode node, final MiContainerRestriction restriction, final MiRecordValue record, final MiParameters parameters)
			throws Exception {
		final McRecordStore store = store(node);
		final MiRecordValue updated = store.update(store.keyOf(target(store, restriction.getRestriction())), record);
		showChanged(node, store, McOpt.opt(restriction.getRestriction()), store.keyOf(updated));
	}

	/**
	 * A card is empty afterwards; a table shows its remaining records, the row after the deleted
	 * one being current.
	 */
	@Override
	public void delete(final MiContainerPaneNode node, final MiContainerRestriction restriction, final MiParameters parameters) throws Exception {
		final McRecordStore store = store(node);
		final MiDataValueMap key = store.keyOf(target(store, restriction.getRestriction()));
		if (isCard(node)) {
			store.delete(key);
			paneNode(node).setDataPartitionValue(McDataPartitionValue.EMPTY);
		} else {
			final MiRestriction paneRestriction = tableRestriction(node, restriction.getRestriction());
			final int row = store.rowOf(key, paneRestriction).getElse(0);
			store.delete(key);
			final List<MiRecordValue> rows = store.select(paneRestriction);
			showTable(node, store, paneRestriction, rows, Math.min(row, rows.size() - 1));
		}
	}

	@Override
	public void lock(final MiContainerPaneNode node, final MiContainerRestriction restriction, final MiParameters parameters) throws Exception {
		final McRecordStore store = store(node);
		final MiDataValueMap key = store.keyOf(target(store, restriction.getRestriction()));
		store.lock(key);
		showChanged(node, store, McOpt.opt(restriction.getRestriction()), key);
	}

	@Override
	public void unlock(final MiContainerPaneNode node, final MiContainerRestriction restriction, final MiParameters parameters) throws Exception {
		final McRecordStore store = store(node);
		final MiDataValueMap key = store.keyOf(target(store, restriction.getRestriction()));
		store.unlock(key);
		showChanged(node, store, McOpt.opt(restriction.getRestriction()), key);
	}

	@Override
	public void move(final MiContainerPaneNode node, final MeMoveOperation operation, final MiContainerRestriction source, final MiContainerRestriction target,
			final MiParameters parameters) throws Exception {
		final McRecordStore store = store(node);
		final MiDataValueMap key = store.keyOf(target(store, source.getRestriction()));
		store.move(key, operation, store.keyOf(target(store, target.getRestriction())));
		showChanged(node, store, McOpt.opt(source.getRestriction()), key);
	}

	/**
	 * Prints the records of the restriction: the printout (its title and the records) is kept as
	 * an output of the container, and the pane shows the printed records.
	 */
	@Override
	public void print(final MiContainerPaneNode node, final MiContainerRestriction restriction, final MiParameters parameters) throws Exception {
		final McRecordStore store = store(node);
		final List<MiRecordValue> selection = show(node, restriction.getRestriction());
		store.addOutput("print " + node.getPaneName().asString() + store.format(selection));
	}

	/**
	 * Runs an action (or the report action) on the records of the restriction: the action's output
	 * (its name, parameters and records) is kept as an output of the container, and the pane shows
	 * the records.
	 */
	@Override
	public void action(final MiContainerPaneNode node, final MiKey actionName, final MiContainerRestriction restriction, final MiParameters parameters)
			throws Exception {
		final McRecordStore store = store(node);
		final List<MiRecordValue> selection = show(node, restriction.getRestriction());
		store.addOutput("action " + actionName.asString() + " " + node.getPaneName().asString() + " " + parameters + store.format(selection));
	}

	/**
	 * Shows the record the restore data (dialog or default) holds, as it is in the store now.
	 * Without restore data the pane keeps its data.
	 */
	@Override
	public void restore(final MiContainerPaneNode node, final MiOpt<MiRestoreData> restoreData, final MiParameters parameters) throws Exception {
		if (restoreData.isNone() || !restoreData.get().isDefined()) {
			return;
		}
		final MiOpt<MiRecordValue> restoredRecord;
		if (restoreData.get() instanceof McDialogRestoreData) {
			restoredRecord = ((McDialogRestoreData) restoreData.get()).getRestoredRecord();
		} else if (restoreData.get() instanceof McDefaultRestoreData) {
			restoredRecord = ((McDefaultRestoreData) restoreData.get()).getRestoredRecord();
		} else {
			throw new McCallException("Container " + getTopContainerName() + " cannot restore " + restoreData.get());
		}
		if (restoredRecord.isNone()) {
			return;
		}
		final McRecordStore store = store(node);
		final MiDataValueMap key = store.keyOf(restoredRecord.get());
		if (store.select(new McKeyValuesRestriction(key)).isEmpty()) {
			throw new McNavigationFailedException("Record " + key + " of container " + store.getContainerName() + " no longer exists");
		}
		showChanged(node, store, McOpt.<MiRestriction> none(), key);
	}

	/**
	 * The records a foreign key refers to are those whose field of the foreign key's name holds
	 * the current record's value of that field; without such a value the restriction stays.
	 */
	@Override
	public MiContainerRestriction restrict(final MiContainerPaneNode hostNode, final MiContainerRestriction restriction, final MiKey foreignKeyName,
			final MiRecordValue current, final MiParameters parameters) throws Exception {
		if (current.get(foreignKeyName) == null) {
			return restriction;
		}
		final MiDataValueMap reference = new McDataValueMap();
		reference.put(foreignKeyName, current.get(foreignKeyName));
		return McContainerRestriction.create(new McKeyValuesRestriction(reference));
	}

	// Filling the node

	/**
	 * Reads the records of the restriction into the node: a card shows the first one (none: the
	 * navigation fails), a table all of them, the first current.
	 *
	 * @return the records shown
	 */
	private List<MiRecordValue> show(final MiContainerPaneNode node, final MiRestriction restriction) throws Exception {
		final McRecordStore store = store(node);
		final List<MiRecordValue> selection = store.select(restriction);
		if (isCard(node)) {
			if (selection.isEmpty()) {
				throw new McNavigationFailedException("No record of container " + store.getContainerName() + " for " + restriction);
			}
			showCard(node, store, selection.get(0));
			return selection.subList(0, 1);
		}
		showTable(node, store, restriction, selection, selection.isEmpty() ? -1 : 0);
		return selection;
	}

	/**
	 * Shows the record with the key after a change: a card shows it, a table its records with the
	 * record's row current.
	 */
	private void showChanged(final MiContainerPaneNode node, final McRecordStore store, final MiOpt<MiRestriction> restriction, final MiDataValueMap key)
			throws Exception {
		if (isCard(node)) {
			showCard(node, store, store.select(new McKeyValuesRestriction(key)).get(0));
		} else {
			final MiRestriction paneRestriction = restriction.isDefined() ? tableRestriction(node, restriction.get()) : node.getPaneRestriction().getElse(ALL_RECORDS);
			showTable(node, store, paneRestriction, store.select(paneRestriction), store.rowOf(key, paneRestriction).getElse(-1));
		}
	}

	private void showCard(final MiContainerPaneNode node, final McRecordStore store, final MiRecordValue record) {
		final MiDataValueMap key = store.keyOf(record);
		paneNode(node).setPaneValue(new McCardPaneValue.McBuilder(paneNameOf(node)) //
				.setData(collection(store, McTypeSafe.<MiRecordValue> createSingletonList(record))) //
				.setLock(store.getLockToken(key).map(McDialogLock::new)) //
				.setPaneState(MePaneState.EXIST) //
				.setActions(McActionStateMap.empty()) //
				.setInputRestriction(new McKeyValuesRestriction(key)) //
				.build());
	}

	private void showTable(final MiContainerPaneNode node, final McRecordStore store, final MiRestriction restriction, final List<MiRecordValue> rows,
			final int currentRow) {
		final MiPaneValue tablePaneValue = new McTablePaneValue.McBuilder(paneNameOf(node)) //
				.setData(collection(store, rows)) //
				.setRowResponse(MiPaneInspector.MeResponseType.ALL_ROWS) //
				.setRowOffset(0) //
				.setRowCount(rows.size()) //
				.setCurrentRow(currentRow) //
				.setPaneState(MePaneState.EXIST) //
				.setActions(McActionStateMap.empty()) //
				.setInputRestriction(restriction) //
				.build();
		paneNode(node).setPaneValue(tablePaneValue);
	}

	private static MiRecordCollection collection(final McRecordStore store, final List<MiRecordValue> records) {
		final MiList<MiRecordData> rows = McTypeSafe.createArrayList();
		for (final MiRecordValue record : records) {
			rows.add(new McRecordData(store.getRecordSpec(), record));
		}
		return new McRecordCollection(store.getRecordSpec(), rows);
	}

	// Finding the records

	/**
	 * @return the record the operation concerns: the first the restriction selects
	 */
	private MiRecordValue target(final McRecordStore store, final MiRestriction restriction) throws McCallException {
		final List<MiRecordValue> selection = store.select(restriction);
		if (selection.isEmpty()) {
			throw new McNavigationFailedException("No record of container " + store.getContainerName() + " for " + restriction);
		}
		return selection.get(0);
	}

	/**
	 * @return the restriction of the table's records: a row's pane restriction, else the node's,
	 *         else the given one
	 */
	private static MiRestriction tableRestriction(final MiContainerPaneNode node, final MiRestriction restriction) {
		if (restriction instanceof McTableRowKeyRestriction) {
			return ((McTableRowKeyRestriction) restriction).getPaneRestriction();
		}
		return node.getPaneRestriction().getElse(restriction);
	}

	private static MiRestriction paneRestrictionOf(final MiRestriction restriction) {
		return restriction instanceof McTableRowKeyRestriction ? ((McTableRowKeyRestriction) restriction).getPaneRestriction() : restriction;
	}

	private static McRecordStore store(final MiContainerPaneNode node) throws McCallException {
		return McRecordStore.get(node.getPaneName().getContainerName());
	}

	private static boolean isCard(final MiContainerPaneNode node) {
		return node.getPaneName().isPaneType(MePaneType.CARD);
	}

	private static MiPaneName paneNameOf(final MiContainerPaneNode node) {
		return node.getPaneName().getPaneType().getPaneName();
	}

	private static McContainerPaneNode paneNode(final MiContainerPaneNode node) {
		return (McContainerPaneNode) node;
	}
}
