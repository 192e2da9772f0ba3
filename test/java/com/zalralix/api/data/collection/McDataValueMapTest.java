/*
 * Tests subsets of value maps and the row lookups and range replacement of record collections,
 * over records with the two fields Id and Name. Each test builds its own records through the
 * helpers, so nothing is shared between them.
 */
package com.zalralix.api.data.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Subsets of value maps and the row operations of record collections.
 */
class McDataValueMapTest {

	private static final MiKey ID = McKey.key("Id");
	private static final MiKey NAME = McKey.key("Name");
	/**
	 * Both fields belong to the spec, while the key Other used below belongs to none.
	 */
	private static final MiRecordSpec SPEC = new McRecordSpec(Arrays.asList(ID, NAME));

	private static MiRecordValue record(final String id, final String name) {
		final MiRecordValue record = McRecordValue.create();
		record.put(ID, McStringDataValue.createRawUnlimited(id));
		record.put(NAME, McStringDataValue.createRawUnlimited(name));
		return record;
	}

	/**
	 * Each record is inserted at the current row count, which appends it, so rows keep the order
	 * of the ids and the name of id x is nx.
	 */
	private static MiRecordCollection collection(final String... ids) {
		final MiRecordCollection records = new McRecordCollection(SPEC);
		for (final String id : ids) {
			records.insertRecord(records.getRowCount(), record(id, "n" + id));
		}
		return records;
	}

	@Test
	void subSetIsStrictOrLoose() {
		final MiRecordValue record = record("1", "a");
		final MiList<MiKey> keys = McTypeSafe.createArrayList(Arrays.asList(ID, McKey.key("Other")));
		// Other is missing from the record, so STRICT throws while LOOSE keeps only the Id entry.
		assertThrows(IllegalArgumentException.class, () -> record.getSubSet(keys, MiDataValueMap.Mode.STRICT));
		assertEquals(McTypeSafe.singletonMap(ID, record.get(ID)), record.getSubSet(keys, MiDataValueMap.Mode.LOOSE));
		// A missing key also makes copyValuesOpt return none; with every key present the order of
		// the keys does not matter.
		assertTrue(record.copyValuesOpt(keys).isNone());
		assertEquals(McOpt.opt(record.copyValues()), record.copyValuesOpt(McTypeSafe.createArrayList(Arrays.asList(NAME, ID))));
	}

	@Test
	void subSetOfNeedsEqualValues() {
		// The key holds only Id 1, so Name is ignored in the checks below.
		final MiDataValueMap key = record("1", "a").getSubSet(McTypeSafe.createArrayList(Arrays.asList(ID)), MiDataValueMap.Mode.STRICT);
		assertTrue(key.isSubSetOf(record("1", "b")));
		assertFalse(key.isSubSetOf(record("2", "a")));
		// The empty map is a subset of any map, here the key.
		assertTrue(McDataValueMap.EMPTY.isSubSetOf(key));
	}

	@Test
	void findRowMatchesAllGivenValues() {
		final MiRecordCollection records = collection("1", "2", "3");
		// Every given field must match: Id 2 with Name n2 is at row 1 of the rows 1, 2, 3.
		assertEquals(McOpt.opt(1), records.findRow(record("2", "n2")));
		assertTrue(records.findRow(record("2", "other")).isNone());
		final MiDataValueMap unknownField = new McDataValueMap();
		// A field unknown to the collection's spec matches no row, even with a value that row 0
		// holds.
		unknownField.put(McKey.key("Other"), record("1", "a").get(ID));
		assertTrue(records.findRow(unknownField).isNone());
	}

	@Test
	void replaceRangeOverwritesAndAppends() {
		final MiRecordCollection records = collection("1", "2", "3");
		// Starting at row 2, x overwrites 3 and y is appended, leaving the rows 1, 2, x, y.
		records.replaceRange(2, collection("x", "y"));
		assertEquals(4, records.getRowCount());
		assertEquals(record("1", "n1"), records.getRecord(0));
		assertEquals(record("x", "nx"), records.getRecord(2));
		assertEquals(record("y", "ny"), records.getRecord(3));
	}
}
