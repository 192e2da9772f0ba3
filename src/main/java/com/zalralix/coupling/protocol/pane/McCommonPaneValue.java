/*
 * Provides the shared base for pane values that are built from a generic, self-typed builder. The
 * builder holds the data collection, lock, context card pane, response type, current row, row
 * offset and row count, with defaults when a builder is started from just a pane name. It can also
 * start from an existing pane or copy another builder. The pane constructor copies each builder
 * field into a final field. getPaneBuilder turns a pane into a table or card builder by feeding
 * this pane's builder into the target builder type.
 */
package com.zalralix.coupling.protocol.pane;

import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.panevalue.McAbstractPaneValue;
import com.zalralix.api.data.panevalue.McDialogLock;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

abstract class McCommonPaneValue extends McAbstractPaneValue {

	/**
	 * ActualType is the concrete builder interface, so setters return getThis() and chained calls
	 * keep the subclass type.
	 */
	protected static abstract class McBuilder<ActualType extends MiPaneValue.MiBuilder, PaneValue extends MiPaneValue>
			extends McAbstractPaneValue.McBuilder<ActualType, PaneValue>
			implements MiPaneValue.MiBuilder<ActualType, PaneValue> {

		private MiRecordCollection bData = new McRecordCollection();
		private MiOpt<McDialogLock> bLock = McOpt.none();
		private MiOpt<MiCardPaneValue> bCardPane = McOpt.none();
		private MiPaneInspector.MeResponseType bResponseType = MiPaneInspector.MeResponseType.ALL_ROWS;
		private MiOpt<Integer> bCurrentRow = McOpt.opt(UNDEFINED_ROW);
		private int bRowOffset = 0;
		private MiOpt<Integer> bRowCount = McOpt.none();

		protected abstract ActualType getThis();

		/**
		 * The data is rebuilt as a new collection from the pane's record spec and a list of its
		 * rows; the other fields come from the pane's package-private getters, which subclasses
		 * such as the card pane may override.
		 */
		protected McBuilder(final McCommonPaneValue pane) {
			super(pane);
			bData = new McRecordCollection(pane.getRecordSpec(), entryList(pane.getData()));
			bLock = pane.getPrivateLock();
			bResponseType = pane.getPrivateResponseType();
			bRowCount = pane.getPrivateRowCount();
			bCurrentRow = pane.getPrivateCurrentRow();
			bRowOffset = pane.getPrivateRowOffset();
			bCardPane = pane.getPrivateContextPane();
		}

		protected McBuilder(final MiPaneName paneName) {
			super(paneName);
			bData = new McRecordCollection();
			bLock = McOpt.none();
			bResponseType = MiPaneInspector.MeResponseType.ALL_ROWS;
			bRowCount = McOpt.none();
			bCurrentRow = McOpt.opt(UNDEFINED_ROW);
			bRowOffset = 0;
			bCardPane = McOpt.none();
		}

		/**
		 * Copies references only, so the new builder shares the same data collection object with
		 * the source builder.
		 */
		protected McBuilder(final McBuilder<?, ? extends MiPaneValue> builder) {
			super(builder);
			bData = builder.bData;
			bLock = builder.bLock;
			bResponseType = builder.bResponseType;
			bRowCount = builder.bRowCount;
			bCurrentRow = builder.bCurrentRow;
			bRowOffset = builder.bRowOffset;
			bCardPane = builder.bCardPane;
		}

		public ActualType setLock(final MiOpt<McDialogLock> lock) {
			bLock = lock;
			return getThis();
		}

		public MiOpt<McDialogLock> getLockPtr() {
			return bLock;
		}

		public MiOpt<MiCardPaneValue> getContextPane() {
			return bCardPane;
		}

		public ActualType setAssociatedCardPane(final MiCardPaneValue theCardPane) {
			bCardPane = McOpt.opt(theCardPane);
			// Also takes the card's restriction as the input restriction, passing null when the
			// card has none.
			setInputRestriction(theCardPane.getPaneRestriction().getElse(null));
			return getThis();
		}

		public ActualType setRowOffset(final int theRowOffset) {
			bRowOffset = theRowOffset;
			return getThis();
		}

		public int getRowOffset() {
			return bRowOffset;
		}

		public ActualType setCurrentRow(final int theCurrentRow) {
			bCurrentRow = McOpt.<Integer> opt(theCurrentRow);
			return getThis();
		}

		int getCurrentRow() {
			// When no current row is set, this returns the sentinel -1.
			return bCurrentRow.getElse(UNDEFINED_ROW);
		}

		public ActualType setRowResponse(final MiPaneInspector.MeResponseType theResponseType) {
			bResponseType = theResponseType;
			return getThis();
		}

		public MiPaneInspector.MeResponseType getResponseType() {
			return bResponseType;
		}

		public ActualType setRowCount(final int theRowCount) {
			// A negative count is passed to McOpt.opt as null instead of as the number, for
			// example setRowCount(-3).
			bRowCount = McOpt.opt(theRowCount >= 0 ? theRowCount : null);
			return getThis();
		}

		public MiOpt<Integer> getRowCount() {
			return bRowCount;
		}

		public ActualType setData(final MiRecordCollection recordCollection) {
			bData = recordCollection;
			return getThis();
		}

		public MiRecordCollection getRecordCollection() {
			return bData;
		}
	}

	/**
	 * A sentinel for "no current row"; it is the builder's default current row.
	 */
	private static final int UNDEFINED_ROW = -1;
	private static final long serialVersionUID = 1L;
	private final MiOpt<McDialogLock> pLock;
	private final MiOpt<MiCardPaneValue> pCardPane;
	private final MiPaneInspector.MeResponseType pResponseType;
	private final MiOpt<Integer> pCurrentRow;
	private final int pRowOffset;
	private final MiOpt<Integer> pRowCount;

	public <ActualType extends MiPaneValue.MiBuilder, PaneValue extends MiPaneValue> McCommonPaneValue(final McBuilder<ActualType, PaneValue> builder) {
		super(builder);

		pCardPane = builder.getContextPane();
		pResponseType = builder.getResponseType();
		// Wraps the builder's int, so an unset row becomes opt(-1) rather than none.
		pCurrentRow = McOpt.opt(builder.getCurrentRow());
		pRowOffset = builder.getRowOffset();
		pRowCount = builder.getRowCount();
		pLock = builder.getLockPtr();
	}

	abstract MiOpt<MiCardPaneValue> getContextPane();

	MiOpt<McDialogLock> getPrivateLock() {
		return pLock;
	}

	int getPrivateRowOffset() {
		return pRowOffset;
	}

	MiOpt<Integer> getPrivateCurrentRow() {
		return pCurrentRow;
	}

	MiPaneInspector.MeResponseType getPrivateResponseType() {
		return pResponseType;
	}

	MiOpt<MiCardPaneValue> getPrivateContextPane() {
		return pCardPane;
	}

	MiOpt<Integer> getPrivateRowCount() {
		return pRowCount;
	}

	/**
	 * Copies the rows from index 0 to rowCount - 1 in order into a new list; an empty collection
	 * gives an empty list.
	 */
	static MiList<MiRecordData> entryList(final MiRecordCollection records) {
		final MiList<MiRecordData> list = McTypeSafe.<MiRecordData> createArrayList();
		for (int i = 0; i < records.getRowCount(); i++) {
			list.add(records.getRecordData(i));
		}
		return list;
	}

	@Override
	public abstract McBuilder<?, ? extends MiPaneValue> getBuilder();

	@Override
	protected final McBuilder<?, ? extends MiPaneValue> getPaneBuilder(final MePaneType paneType) {
		// FILTER and TABLE both give a table builder, and CARD gives a card builder, each started
		// from this pane's own builder; any other pane type throws.
		switch (paneType) {
			case FILTER:
			case TABLE:
				return new McTablePaneValue.McBuilder(getBuilder());
			case CARD:
				return new McCardPaneValue.McBuilder(getBuilder());
			default:
				throw McError.createUnreachableCode();
		}
	}

}
