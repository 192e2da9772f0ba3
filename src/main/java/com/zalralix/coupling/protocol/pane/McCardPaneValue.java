/*
 * Holds a card pane: a pane value whose data is a record collection with a single record, plus an
 * optional dialog lock. The nested builder reuses the common pane builder, and its setData
 * overloads wrap one record into a one-row collection. The constructor takes the data and lock
 * from the builder. If the pane is seeded and has no input restriction, the constructor adds one
 * built from the key values. A pane whose record spec has no columns counts as unseeded, and its
 * row queries then report no rows. Serialization goes through a proxy that stores the lock as a
 * string and the state as an enum name, then rebuilds the pane through the builder.
 */
package com.zalralix.coupling.protocol.pane;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordDataValue;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.McActionStateMap;
import com.zalralix.api.data.panevalue.McDialogLock;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.data.recordvalue.internal.McRecordData;
import com.zalralix.api.events.McContainerContextData;
import com.zalralix.api.events.MiContainerContextData;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.dialog.McDialogRestoreData;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;

public final class McCardPaneValue extends McCommonPaneValue implements MiCardPaneValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixes the common builder's self type to MiCardPaneValue.MiBuilder, so chained setters return
	 * the card builder interface.
	 */
	public static class McBuilder
			extends McCommonPaneValue.McBuilder<MiCardPaneValue.MiBuilder, MiCardPaneValue>
			implements MiCardPaneValue.MiBuilder {

		@Override
		protected MiCardPaneValue.MiBuilder getThis() { return this; }

		public McBuilder(final MiPaneName name) {
			super(name);
		}

		McBuilder(final McCardPaneValue pane) {
			super(pane);
		}

		public McBuilder(final McCommonPaneValue.McBuilder<?, ? extends MiPaneValue> builder) {
			super(builder);
		}

		/**
		 * Puts the single record into a new list of one element, so the card always sits at row 0,
		 * where getRecord reads it.
		 */
		private static MiRecordCollection buildRecordCollection(final MiRecordSpec recordSpec, final MiRecordData data) {
			final MiList<MiRecordData> recordList = McTypeSafe.<MiRecordData>createArrayList().append(data);
			return new McRecordCollection(recordSpec, recordList);
		}

		@Override
		public MiCardPaneValue.MiBuilder setData(final MiRecordSpec recordSpec, final MiRecordData cardData) {
			return setData(buildRecordCollection(recordSpec, cardData));
		}

		@Override
		@Deprecated
		public MiCardPaneValue.MiBuilder setData(final MiRecordSpec recordSpec, final MiRecordDataValue values) {
			// Wraps the values in an McRecordData for the given spec before building the one-row
			// collection, the same path as the MiDataValueMap overload below.
			return setData(buildRecordCollection(recordSpec, new McRecordData(recordSpec, values)));
		}

		@Override
		public MiCardPaneValue.MiBuilder setData(final MiRecordSpec recordSpec, final MiDataValueMap values) {
			return setData(buildRecordCollection(recordSpec, new McRecordData(recordSpec, values)));
		}

		@Override
		public McCardPaneValue.McBuilder setPaneName(final MiPaneName paneName) {
			reassignPaneName(paneName);
			return this;
		}

		@Override
		public McCardPaneValue build() {
			return new McCardPaneValue(this);
		}
	}


	/**
	 * A card pane never has a context pane, so this returns none even when the builder held one.
	 */
	@Override
	protected MiOpt<MiCardPaneValue> getContextPane() {
		return McOpt.none();
	}

	/**
	 * Overrides the base accessor to return this class's own lock field; the copy builder reads
	 * the lock through this method. Both fields come from the same builder getLockPtr call.
	 */
	@Override
	MiOpt<McDialogLock> getPrivateLock() {
		return lock;
	}

	/**
	 * Order matters here: data must be assigned before the restriction check, because isUnseeded
	 * reads the record spec from data, and data is still null until this assignment.
	 */
	private McCardPaneValue(final McBuilder builder) {
		super(builder);
		data = builder.getRecordCollection();
		lock = builder.getLockPtr();

		// A seeded card pane without an explicit restriction is restricted by its key values
		if (inputRestriction.isNone() && !isUnseeded()) {
			final MiDataValueMap keyValues = getKeyValues(-1);
			inputRestriction = McOpt.<MiRestriction> opt(new McKeyValuesRestriction(keyValues));
		}
	}

	@Override
	public McCardPaneValue.McBuilder getBuilder() {
		return new McCardPaneValue.McBuilder(this);
	}

	/**
	 * @return Record of this card pane as known by the pane
	 */
	@Override
	public MiRecordValue getRecord() {
		// Row 0 is the only row, because every setData overload in the builder stores exactly one
		// record.
		return data.getRecord(0);
	}

	@Override
	public MiDataValueMap getPaneKeyValues() {
		return getKeyValues(0);
	}

	@Override
	public MiRestoreData getRestoreData() {
		// The restore data does not depend on a row, so this just delegates with no row.
		return getRestoreData(MiPaneInspector.OPT_NO_ROW);
	}

	@Override
	public MiRestoreData getRestoreData(final MiOpt<Integer> rowNumber) {
		// Ignores the row number and builds restore data from the whole pane and its lock.
		return new McDialogRestoreData.Builder(this).setLock(getLock()).build();
	}

	public MiOpt<MiRestriction> getRestriction(final MiOpt<Integer> rowNumber) {
		// An absent row becomes -1 through getElse, so no row, -1 and 0 all give the pane
		// restriction, while a row such as 1 throws an error that names the pane.
		switch (rowNumber.getElse(-1)) {
			case -1:
			case 0:
				return getPaneRestriction();
			default:
				throw McError.create("Invalid row number in card pane '" + paneName + ": " + rowNumber);
		}
	}

	@Override
	public boolean isUnseeded() {
		// The only test is the column count of the record spec; for example, a spec of size 0
		// makes the pane unseeded whatever rows the collection holds.
		if (getRecordSpec().size() == 0) {
			// If there's no columns, this must be an "unseeded card pane"
			return true;
		}
		return false;
	}

	@Override
	public boolean isPartialData() {
		return false;
	}

	@Override
	public MiOpt<Integer> getCurrentRow() {
		// An unseeded pane has no current row; otherwise the current row is always row 0.
		return isUnseeded()
				? MiPaneInspector.OPT_NO_ROW
				: rowPtr(0);
	}

	@Override
	public MiPaneInspector.MeResponseType getResponseType() {
		return isUnseeded()
				? MiPaneInspector.MeResponseType.NO_ROWS
				: MiPaneInspector.MeResponseType.CURRENT_ROW;
	}

	@Override
	public int getRowOffset() {
		return 0;
	}

	@Override
	public MiOpt<Integer> getTotalRowCount() {
		// A card always reports a total of 1 row; the assertion checks the collection has at least
		// one row when assertions are enabled.
		assert getData().getRowCount() >= 1;
		return McOpt.opt(1);
	}

	@Override
	public MiRecordValue getRecord(final int rowNumber) {
		// Throws when the pane is unseeded or for any row above 0; any other number returns the
		// single card record.
		if (isUnseeded() || rowNumber > 0) {
			throw McError.createNotSupported();
		}
		return getRecord();
	}

	@Override
	public MiRecordSpec getRecordSpec() {
		return data.getRecordSpec();
	}

	@Override
	public MiOpt<McDialogLock> getLock() {
		return lock;
	}

	@Override
	public void patchWith(final MiPaneValue paneValue) {
		// Card panes cannot be patched; this always throws.
		throw McError.createNotSupported();
	}

	protected MiOpt<Integer> getDataIndex(final int rowNumber) {
		// Only row 0 maps to a data index (the current row); every other row maps to no row.
		return rowNumber == 0
				? getCurrentRow()
				: MiPaneInspector.OPT_NO_ROW;
	}

	@Override
	protected MiRecordCollection getData() {
		return data;
	}

	//
	// Serialization support
	//

	private Object writeReplace() {
		// Serializes a proxy instead of the pane, so the readResolve method below rebuilds the
		// pane through the builder and its constructor logic runs again.
		return new McCardPaneValueProxy(this);
	}

	private static final class McCardPaneValueProxy implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Null stands for no lock; otherwise it holds the lock's toString form, which readResolve
		 * passes to the McDialogLock string constructor.
		 */
		private String lock = null;

		private final MiRecordCollection data;
		private final MiPaneName paneName;
		private final String paneState;
		private final McActionStateMap actionStateMap;
		private MiRestriction inputRestriction = null;

		private McCardPaneValueProxy(final McCardPaneValue cardPaneValue) {
			if (cardPaneValue.getLock().isDefined()) {
				lock = cardPaneValue.getLock().get().toString();
			}
			data = cardPaneValue.data;
			paneName = cardPaneValue.getPaneName();
			paneState = cardPaneValue.getPaneState().name();
			actionStateMap = cardPaneValue.getActionStateMap();
			// Stays null when the pane has no restriction; readResolve passes that null on to the
			// builder.
			if (cardPaneValue.getPaneRestriction().isDefined()) {
				inputRestriction = cardPaneValue.inputRestriction.get();
			}
		}

		private Object readResolve() {
			// Sets name, lock, data, state, actions and restriction in turn, then builds, which
			// applies the constructor's key-value restriction rule to the rebuilt pane.
			final McCardPaneValue.McBuilder builder = new McCardPaneValue.McBuilder(paneName);
			MiCardPaneValue.MiBuilder cardPaneBuilder = builder.setLock(lock == null
					? McOpt.<McDialogLock> none()
					: McOpt.<McDialogLock> opt(new McDialogLock(lock)));
			cardPaneBuilder = cardPaneBuilder.setData(data);
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// constant of MePaneState.
			cardPaneBuilder = cardPaneBuilder.setPaneState(MePaneState.valueOf(paneState));
			cardPaneBuilder = cardPaneBuilder.setActions(actionStateMap);
			cardPaneBuilder = cardPaneBuilder.setInputRestriction(inputRestriction);
			return cardPaneBuilder.build();
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McCardPaneValue [");
		sb.append("name=").append(getPaneName().toString());
		sb.append(", state=").append(getPaneState());
		sb.append(", lock=").append(lock);
		sb.append(", inputRestriction=").append(inputRestriction);
		// The record is written on its own line after the header fields.
		sb.append(", data=\n").append(getRecord());
		sb.append(']');
		return sb.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) { return true; }
		// Fields held by the base class are compared first; only the data collection and the lock
		// are compared here.
		if (!super.equals(obj)) { return false; }
		if (getClass() != obj.getClass()) { return false; }
		final McCardPaneValue other = (McCardPaneValue) obj;
		if (data == null) {
			if (other.data != null) { return false; }
		} else if (!data.equals(other.data)) { return false; }
		if (lock == null) {
			if (other.lock != null) { return false; }
		} else if (!lock.equals(other.lock)) { return false; }
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Combines the same two fields as equals, on top of the base hash, using the usual
		// multiply-by-31 pattern.
		int result = super.hashCode();
		result = prime * result + (data == null ? 0 : data.hashCode());
		result = prime * result + (lock == null ? 0 : lock.hashCode());
		return result;
	}

	private final MiRecordCollection data;

	private final MiOpt<McDialogLock> lock;

	@Override
	public MiPaneValue deepCopy() {
		// Goes through the copy builder, which puts the entries returned by getData into a new
		// collection rather than cloning each record.
		final McCardPaneValue.McBuilder copy = getBuilder(); // TODO - do a real deep copy
		return copy.build();
	}

	@Override
	public MiPaneValue getSubset(final Iterable<MiKey> columns) throws IllegalArgumentException {
		final McCardPaneValue.McBuilder builder = new McCardPaneValue.McBuilder(this);
		// Narrows both the record spec and the data of row 0 to the given columns, keeping the
		// other builder fields from this pane.
		builder.setData(getRecordSpec().getSubset(columns), data.getRecordData(0).getSubset(columns));
		return builder.build();
	}

	public MiContainerContextData getContextData() {
		// A card pane carries no container context data.
		return McContainerContextData.NO_CONTEXT;
	}
}
