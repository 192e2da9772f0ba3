/*
 * A mutable, index-addressed list of row data that share one record spec. Rows are stored as
 * MiRecordData; getRecord turns one into a new record value field by field, in spec order. findRow
 * and holds search rows by field values, while getSubset builds a new collection on a narrower
 * spec. Inserts clamp their index, whereas remove, replace and replaceRange pass theirs straight
 * to the list. Two collections are equal when both spec and rows are.
 */
package com.zalralix.api.data.recordvalue;

import com.zalralix.api.data.collection.McRecordSpec;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.recordvalue.internal.McRecordData;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * A changeable list of rows; the constructors copy the given row list.
 */
public final class McRecordCollection implements MiRecordCollection {

	private static final long serialVersionUID = 1L;

	private final MiRecordSpec recordSpec;
	private final MiList<MiRecordData> rows;

	public McRecordCollection() {
		// A spec with no fields and no rows.
		this(new McRecordSpec(Collections.<MiKey> emptyList()));
	}

	public McRecordCollection(final MiRecordSpec recordSpec) {
		this(recordSpec, McTypeSafe.<MiRecordData> emptyList());
	}

	public McRecordCollection(final MiRecordSpec recordSpec, final MiList<MiRecordData> rows) {
		this.recordSpec = recordSpec;
		this.rows = McTypeSafe.createArrayList(rows);
	}

	@Override
	public MiRecordSpec getRecordSpec() {
		return recordSpec;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public MiRecordData getRecordData(final int index) {
		return rows.get(index);
	}

	@Override
	public MiRecordValue getRecord(final int index) {
		// Each call builds a fresh record with one put per spec field, so changing it leaves the
		// stored row as it was.
		final MiRecordData recordData = rows.get(index);
		final MiRecordValue record = McRecordValue.create();
		for (final MiKey fieldName : recordSpec) {
			record.put(fieldName, recordData.get(fieldName));
		}
		return record;
	}

	@Override
	public MiOpt<Integer> findRow(final MiDataValueMap values) {
		// Scans from index 0, so when several rows match, the lowest index is returned; an empty
		// values map matches row 0 if any row exists, and no rows gives none.
		for (int index = 0; index < rows.size(); index++) {
			if (holds(rows.get(index), values)) {
				return McOpt.opt(index);
			}
		}
		return McOpt.none();
	}

	private boolean holds(final MiRecordData recordData, final MiDataValueMap values) {
		for (final Map.Entry<MiKey, McDataValue> entry : values.entrySet()) {
			// A key outside the spec fails the match even when the row could answer it;
			// Objects.equals lets a null cell match a null value.
			if (!recordSpec.contains(entry.getKey()) || !Objects.equals(recordData.get(entry.getKey()), entry.getValue())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public MiRecordCollection getSubset(final int[] columnIndices) {
		final MiList<MiKey> fieldNames = McTypeSafe.createArrayList();
		for (final int index : columnIndices) {
			// The indices point into the record spec and are collected in the order given, e.g.
			// {2, 0} takes the third field, then the first.
			fieldNames.add(recordSpec.get(index));
		}
		final MiList<MiRecordData> subsetRows = McTypeSafe.createArrayList();
		for (final MiRecordData row : rows) {
			subsetRows.add(row.getSubset(fieldNames));
		}
		// Both the spec and each row are narrowed to the same field names; this collection is left
		// unchanged.
		return new McRecordCollection(recordSpec.getSubset(fieldNames), subsetRows);
	}

	@Override
	public void insertRecordData(final int index, final MiRecordData recordData) {
		// With 3 rows, index -1, 3 or 7 appends at position 3, while index 0 inserts at the front
		// and shifts the others up.
		rows.add(index < 0 || index > rows.size() ? rows.size() : index, recordData);
	}

	@Override
	public void insertRecord(final int index, final MiRecordValue record) {
		// The record becomes row data over this collection's own spec before the same clamped
		// insert.
		insertRecordData(index, new McRecordData(recordSpec, record));
	}

	@Override
	public void removeRecordData(final int index) {
		// No clamping here, unlike insertRecordData; the index goes straight to the list.
		rows.remove(index);
	}

	@Override
	public void replaceRecordData(final int index, final MiRecordData recordData) {
		rows.set(index, recordData);
	}

	@Override
	public void replaceRange(final int index, final MiRecordCollection records) {
		// With 4 rows, index 2 and 3 new rows: rows 2 and 3 are overwritten and the third new row
		// is appended, giving 5 rows.
		for (int i = 0; i < records.getRowCount(); i++) {
			if (index + i < rows.size()) {
				rows.set(index + i, records.getRecordData(i));
			} else {
				rows.add(records.getRecordData(i));
			}
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McRecordCollection)) {
			return false;
		}
		final McRecordCollection other = (McRecordCollection) obj;
		// hashCode combines the same two parts, so equal collections hash alike.
		return recordSpec.equals(other.recordSpec) && rows.equals(other.rows);
	}

	@Override
	public int hashCode() {
		return 31 * recordSpec.hashCode() + rows.hashCode();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("  ").append(recordSpec);
		for (final MiRecordData row : rows) {
			sb.append("\n  ").append(row);
		}
		return sb.toString();
	}
}
