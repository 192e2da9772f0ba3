/*
 * Tests table and card pane values from McTablePaneValue and McCardPaneValue. Tables are built
 * from a fixed two-column spec, with rows whose Id is given and whose Name is "n" plus the Id. A
 * table holds a window of rows at an offset within a total row count. patchWith merges a partial
 * response into a held table according to the patch's response type. The tests check row
 * positions, counts and current row after each patch. They also check column subsets, action
 * states for empty tables, card seeding and restrictions, and serialization round trips.
 */
package com.zalralix.coupling.protocol.pane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordSpec;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.McActionStateMap;
import com.zalralix.api.data.panevalue.McDialogLock;
import com.zalralix.api.data.panevalue.MeServerAction;
import com.zalralix.api.data.panevalue.MiPaneInspector.MeResponseType;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.internal.McRecordData;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.coupling.McTestClient;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Patching, subsets and serialization of the card and table pane values.
 */
class McPaneValueTest {

	private static final MiKey ID = McKey.key("Id");
	private static final MiKey NAME = McKey.key("Name");
	/**
	 * The column order here, Id then Name, is the order every record and subset test starts from.
	 */
	private static final MiRecordSpec SPEC = new McRecordSpec(Arrays.asList(ID, NAME));

	private static MiDataValueMap values(final String id, final String name) {
		final MiDataValueMap values = new McDataValueMap();
		values.put(ID, McStringDataValue.createRawUnlimited(id));
		values.put(NAME, McStringDataValue.createRawUnlimited(name));
		return values;
	}

	private static MiList<MiRecordData> rows(final String... ids) {
		final MiList<MiRecordData> rows = McTypeSafe.createArrayList();
		for (final String id : ids) {
			rows.add(new McRecordData(SPEC, values(id, "n" + id)));
		}
		return rows;
	}

	/**
	 * For ALL_ROWS the held rows start at row 0; for the other response types they start at the
	 * current row. rowCount is the total number of rows, not the number held.
	 */
	private static McTablePaneValue table(final MeResponseType type, final int currentRow, final int rowCount, final String... ids) {
		return (McTablePaneValue) new McTablePaneValue.McBuilder(MePaneType.TABLE.getPaneName()).setData(SPEC, rows(ids)).setRowResponse(type)
				.setCurrentRow(currentRow).setRowOffset(type == MeResponseType.ALL_ROWS ? 0 : currentRow).setRowCount(rowCount).build();
	}

	/**
	 * Takes an absolute row number, so for a windowed table it must fall inside the held rows.
	 */
	private static String id(final MiPaneValue pane, final int row) {
		return pane.getRecord(row).get(ID).asString();
	}

	@Test
	void currentRowPatchReplacesTheRowInAllRows() {
		final McTablePaneValue pane = table(MeResponseType.ALL_ROWS, 0, 3, "1", "2", "3");
		// The patch carries one row for row 1 and a row count of -1. Row "2" is replaced by "2b",
		// while the total of 3 and the ALL_ROWS type are kept.
		pane.patchWith(table(MeResponseType.CURRENT_ROW, 1, -1, "2b"));
		assertEquals(Arrays.asList("1", "2b", "3"), Arrays.asList(id(pane, 0), id(pane, 1), id(pane, 2)));
		assertEquals(McOpt.opt(1), pane.getCurrentRow());
		assertEquals(McOpt.opt(3), pane.getTotalRowCount());
		assertEquals(MeResponseType.ALL_ROWS, pane.getResponseType());
	}

	@Test
	void addedRowPatchInsertsAndCounts() {
		final McTablePaneValue pane = table(MeResponseType.ALL_ROWS, 0, 3, "1", "2", "3");
		// Inserting at row 1 pushes the old rows 1 and 2 down, giving "1", "new", "2", "3" and
		// totals of 4.
		pane.patchWith(table(MeResponseType.ADDED_ROW, 1, -1, "new"));
		assertEquals(4, pane.getRowCount());
		assertEquals(McOpt.opt(4), pane.getTotalRowCount());
		assertEquals("new", id(pane, 1));
		assertEquals("2", id(pane, 2));

		final McTablePaneValue range = table(MeResponseType.ROW_RANGE, 10, 20, "10", "11", "12");
		// The range holds rows 10 to 12 of 20. The row added at absolute row 11 sits there, and
		// the current row follows it.
		range.patchWith(table(MeResponseType.ADDED_ROW, 11, -1, "new"));
		assertEquals("new", id(range, 11));
		assertEquals(McOpt.opt(11), range.getCurrentRow());
	}

	@Test
	void rowRangePatchReplacesTheRowsAtItsOffset() {
		final MiCardPaneValue card = new McCardPaneValue.McBuilder(MePaneType.CARD.getPaneName()).setData(SPEC, values("7", "x")).build();
		// Attaching a card pane must not change how the row-range patch below merges.
		final McTablePaneValue pane = (McTablePaneValue) table(MeResponseType.ALL_ROWS, 0, 4, "1", "2", "3", "4").getBuilder()
				.setAssociatedCardPane(card).build();
		// Two rows at offset 2 overwrite rows 2 and 3 in place, and rows 0 and 1 stay as they
		// were.
		pane.patchWith(new McTablePaneValue.McBuilder(MePaneType.TABLE.getPaneName()).setData(SPEC, rows("3b", "4b"))
				.setRowResponse(MeResponseType.ROW_RANGE).setCurrentRow(0).setRowOffset(2).setRowCount(4).build());
		assertEquals(Arrays.asList("1", "2", "3b", "4b"), Arrays.asList(id(pane, 0), id(pane, 1), id(pane, 2), id(pane, 3)));
	}

	@Test
	void deletedCurrentRowMovesCurrentToTheLastRow() {
		final McTablePaneValue pane = table(MeResponseType.ALL_ROWS, 0, 3, "1", "2", "3");
		// The delete patch has no data, only the deleted row 1 and the new total of 2.
		final McTablePaneValue deleted = (McTablePaneValue) new McTablePaneValue.McBuilder(MePaneType.TABLE.getPaneName())
				.setData(new McRecordCollection(SPEC)).setRowResponse(MeResponseType.DELETED_ROW).setCurrentRow(1).setRowCount(2).build();
		pane.patchWith(deleted);
		assertEquals(2, pane.getRowCount());
		assertEquals("3", id(pane, 1));
		// Row "3" moves up to row 1, which is the last row of the two left, and stays current.
		assertEquals(McOpt.opt(1), pane.getCurrentRow());
		assertEquals(McOpt.opt(2), pane.getTotalRowCount());
	}

	@Test
	void rowsOutsideTheHeldWindowAreNotHeld() {
		// A CURRENT_ROW table at row 5 of 9 holds only that row. Row 0 is unknown, and reading row
		// 4 throws.
		final McTablePaneValue pane = table(MeResponseType.CURRENT_ROW, 5, 9, "6");
		assertTrue(pane.hasRecordData(5));
		assertFalse(pane.hasRecordData(0));
		assertThrows(IndexOutOfBoundsException.class, () -> pane.getRecord(4));
		assertTrue(pane.isPartialData());
	}

	@Test
	void tableSubsetKeepsOnlyTheGivenColumns() {
		final MiPaneValue subset = table(MeResponseType.ALL_ROWS, 0, 2, "1", "2").getSubset(Arrays.asList(NAME));
		assertEquals(Arrays.asList(NAME), subset.getRecordSpec());
		assertEquals(McTypeSafe.singletonMap(NAME, McStringDataValue.createRawUnlimited("n2")), subset.getRecord(1));
		// A subset whose spec lacks Id cannot give a further subset containing Id.
		assertThrows(IllegalArgumentException.class, () -> subset.getSubset(Arrays.asList(ID)));
	}

	@Test
	void emptyTableDisablesAllButInitAndRead() {
		final McActionStateMap actions = McActionStateMap.empty();
		final MiKey delete = McKey.key("Delete");
		actions.put(MeServerAction.INIT.getToken(), true);
		actions.put(MeServerAction.READ.getToken(), true);
		actions.put(delete, true);
		// Current row -1 and no rows make an empty table. All three actions are enabled going in,
		// and only INIT and READ survive.
		final McTablePaneValue pane = (McTablePaneValue) table(MeResponseType.ALL_ROWS, -1, 0).getBuilder().setActions(actions).build();
		final McActionStateMap states = pane.getActionStateMap();
		assertTrue(states.get(MeServerAction.INIT.getToken()) && states.get(MeServerAction.READ.getToken()));
		assertFalse(states.get(delete));
	}

	@Test
	void tableRoundTripsThroughSerialization() throws Exception {
		final McTablePaneValue pane = table(MeResponseType.ROW_RANGE, 2, 7, "3", "4");
		// McTestClient.copy returns a copy that must be equal, so the row offset, counts and
		// response type all survive serialization.
		assertEquals(pane, McTestClient.copy(pane));
	}

	@Test
	void seededCardIsRestrictedByItsKeyValues() {
		final MiCardPaneValue card = new McCardPaneValue.McBuilder(MePaneType.CARD.getPaneName()).setData(SPEC, values("7", "x")).build();
		// Setting data seeds the card, and its restriction is built from the same key values.
		assertEquals(McOpt.opt(new McKeyValuesRestriction(values("7", "x"))), card.getPaneRestriction());
		assertEquals(MeResponseType.CURRENT_ROW, card.getResponseType());
		assertEquals(McOpt.opt(card.getRecord()), card.getCurrentRecord());
		// Cards reject patching with McError, even with themselves as the patch.
		assertThrows(McError.class, () -> card.patchWith(card));
	}

	@Test
	void cardWithoutFieldsIsUnseeded() {
		// With no data set, the card has no restriction, no current row and the NO_ROWS response
		// type.
		final MiCardPaneValue card = new McCardPaneValue.McBuilder(MePaneType.CARD.getPaneName()).build();
		assertTrue(card.isUnseeded());
		assertTrue(card.getPaneRestriction().isNone());
		assertTrue(card.getCurrentRow().isNone());
		assertEquals(MeResponseType.NO_ROWS, card.getResponseType());
	}

	@Test
	void cardSubsetKeepsSpecAndDataAligned() {
		final MiCardPaneValue card = new McCardPaneValue.McBuilder(MePaneType.CARD.getPaneName()).setData(SPEC, values("7", "x")).build();
		// The subset follows the order of the requested keys, so its spec becomes Name before Id,
		// and its one record still holds both values.
		final MiPaneValue subset = card.getSubset(Arrays.asList(NAME, ID));
		assertEquals(Arrays.asList(NAME, ID), subset.getRecordSpec());
		assertEquals(values("7", "x"), subset.getRecord(0));
	}

	@Test
	void cardRoundTripKeepsLockAndRestriction() throws Exception {
		final MiCardPaneValue card = new McCardPaneValue.McBuilder(MePaneType.CARD.getPaneName()).setData(SPEC, values("7", "x"))
				.setLock(McOpt.opt(new McDialogLock("lock-1"))).build();
		// The lock and the restriction must survive the serialization round trip along with the
		// data.
		final MiCardPaneValue copy = McTestClient.copy(card);
		assertEquals(card, copy);
		assertEquals(McOpt.opt(new McDialogLock("lock-1")), copy.getLock());
		assertEquals(card.getPaneRestriction(), copy.getPaneRestriction());
	}
}
