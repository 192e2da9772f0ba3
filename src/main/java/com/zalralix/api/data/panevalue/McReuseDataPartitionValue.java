package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Tells the client to keep the data it has and only focus the given record; it carries no pane
 * value, and its focus counts as resolved.
 */
public final class McReuseDataPartitionValue extends McDataPartitionValue {

	private static final long serialVersionUID = 1L;

	private final MiOpt<MiRecordValue> focusRecord;
	private final MiOpt<MiRestriction> restriction;

	/**
	 * @param restriction the restriction of the kept data; may be null
	 */
	public McReuseDataPartitionValue(final MiOpt<MiRecordValue> focusRecord, final MiRestriction restriction) {
		// No pane value, so the client keeps the rows it already has.
		super(McOpt.<MiPaneValue> none());
		this.focusRecord = focusRecord;
		// Wrapped once here, so the getter returns the same option on every call.
		this.restriction = McOpt.opt(restriction);
	}

	@Override
	public MiOpt<MiRecordValue> getFocusRecord() {
		return focusRecord;
	}

	@Override
	public MiOpt<MiRestriction> getInputRestriction() {
		return restriction;
	}

	@Override
	public boolean isFocusResolved() {
		// Always resolved, because the focus record comes from the constructor and is not picked
		// by focus strategies.
		return true;
	}

	@Override
	public String toString() {
		return "ReuseDataPartition(focusRecord=" + focusRecord + ", restriction=" + restriction + ")";
	}
}
