package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * The data of one data partition of a pane: its pane value and the focused row.
 */
public interface MiDataPartitionValue extends Serializable {

	/**
	 * None when the client is to keep its current data, as with the reuse value, which has no pane
	 * value.
	 */
	MiOpt<MiPaneValue> getPaneValue();

	/**
	 * @return the restriction the data was read with
	 */
	MiOpt<MiRestriction> getInputRestriction();

	/**
	 * @return the focused row; the row set by focus strategies or setFocusedRow
	 */
	MiOpt<Integer> getFocusedRow();

	/**
	 * Sets the row that getFocusedRow returns afterwards.
	 */
	void setFocusedRow(int rowNumber);

	/**
	 * @return whether a row has been focused
	 */
	boolean isFocusResolved();

	/**
	 * @return the record of the focused row, else the pane's current record
	 */
	MiOpt<MiRecordValue> getFocusRecord();

	/**
	 * @return the focus record's values as a restriction
	 */
	MiOpt<MiRestriction> getFocusRestriction();

	/**
	 * Focuses the first held row holding the given key values; without key values, the row the
	 * first applicable strategy picks.
	 */
	void applyFocusStrategies(Iterable<MiFocusStrategy> focusStrategies, MiOpt<MiDataValueMap> focusKeyValues);
}
