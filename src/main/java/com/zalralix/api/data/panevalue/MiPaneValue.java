package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiKeyValues;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * The data of one pane as the back-end sends it: a window of rows of the whole result, addressed
 * by absolute row numbers.
 */
public interface MiPaneValue extends MiPaneInspector, MiPaneAdmission, Serializable {

	/**
	 * A copy that can change without affecting this value. Values that cannot change may return
	 * themselves.
	 */
	MiPaneValue deepCopy();

	/**
	 * B lets the setters return the concrete builder type, so calls chain.
	 */
	MiPaneValue.MiBuilder<?, ? extends MiPaneValue> getBuilder();

	MiPaneName getPaneName();

	MePaneState getPaneState();

	MiOpt<MiRestriction> getPaneRestriction();

	MiRecordSpec getRecordSpec();

	MiPaneInspector.MeResponseType getResponseType();

	MiOpt<Integer> getCurrentRow();

	MiOpt<MiRecordValue> getCurrentRecord();

	/**
	 * @throws IndexOutOfBoundsException when the row is not held
	 */
	MiRecordValue getRecord(int rowNumber) throws IndexOutOfBoundsException;

	/**
	 * Row numbers are absolute: with offset 100 and 20 rows held, rows 100 to 119 are held. This
	 * gives false for any row outside that window.
	 */
	boolean hasRecordData(int rowNumber);

	/**
	 * @param rowNumber a row, or a negative number for the current row
	 */
	MiKeyValues getKeyValues(int rowNumber);

	MiDataValueMap getPaneKeyValues();

	Iterable<MiPaneAdmission.MiRecordDataEntry> getRecordDataEntries();

	Iterable<MiPaneAdmission.MiRecordValueEntry> getRecordEntries();

	MiRestoreData getRestoreData(MiOpt<Integer> rowNumber);

	/**
	 * @return the number of rows held
	 */
	int getRowCount();

	/**
	 * @return the row number of the first held row
	 */
	int getRowOffset();

	/**
	 * @return the number of rows of the whole result, none when not known
	 */
	MiOpt<Integer> getTotalRowCount();

	/**
	 * Throws when a named field is not in the pane. The empty value accepts only an empty list.
	 */
	MiPaneValue getSubset(Iterable<MiKey> fieldNames) throws IllegalArgumentException;

	boolean isPartialData();

	boolean isUnseeded();

	/**
	 * Merges a later value of the same pane into this one.
	 */
	void patchWith(MiPaneValue paneValue);

	/**
	 * Builds pane values; B is the builder's own type.
	 */
	interface MiBuilder<B, P extends MiPaneValue> {
		P build();

		B setActions(McActionStateMap actions);

		/**
		 * @param restriction null clears the restriction
		 */
		B setInputRestriction(MiRestriction restriction);

		B setPaneState(MePaneState paneState);
	}
}
