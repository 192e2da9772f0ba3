package com.zalralix.api.data.recordvalue;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * Rows of record data sharing one record spec; rows are addressed by their index in the
 * collection.
 */
public interface MiRecordCollection extends Serializable {

	/**
	 * Shared by all rows. The columns of each row's data follow it.
	 */
	MiRecordSpec getRecordSpec();

	int getRowCount();

	/**
	 * In McRecordCollection this is the stored row itself, not a copy.
	 */
	MiRecordData getRecordData(int index);

	/**
	 * @return the row as a new record value
	 */
	MiRecordValue getRecord(int index);

	/**
	 * @return the index of the first row holding all the given values
	 */
	MiOpt<Integer> findRow(MiDataValueMap values);

	/**
	 * @return the rows reduced to the columns at the given indices
	 */
	MiRecordCollection getSubset(int[] columnIndices);

	/**
	 * Inserts a row before the given index; an index outside the rows appends it.
	 */
	void insertRecordData(int index, MiRecordData recordData);

	/**
	 * Converts the record to row data in this collection's spec, dropping fields outside the spec.
	 */
	void insertRecord(int index, MiRecordValue record);

	/**
	 * Later rows move to one index lower.
	 */
	void removeRecordData(int index);

	void replaceRecordData(int index, MiRecordData recordData);

	/**
	 * Overwrites rows from the given index on with the other collection's rows, adding rows past
	 * the end.
	 */
	void replaceRange(int index, MiRecordCollection records);
}
