package com.zalralix.coupling.protocol.workspace.container.internal;

import com.zalralix.api.container.McContainerValue;
import com.zalralix.api.container.MiContainerExecutor;
import com.zalralix.api.container.MiContainerRestriction;
import com.zalralix.api.container.internal.MiContainerExecutorCommon;
import com.zalralix.api.container.internal.MiContainerExecutorInternal;
import com.zalralix.api.container.launcher.MiContainer;
import com.zalralix.api.data.collection.McKeyValues;
import com.zalralix.api.data.collection.MiKeyValues;
import com.zalralix.api.data.collection.MiValueInspector;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.events.MiContainerEventData;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.query.McRowRange;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.McQueryRestriction;
import com.zalralix.api.restrictions.McTableRowKeyRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.coupling.protocol.workspace.container.McAbstractContainerExecutor;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

/**
 * Implements {@link MiContainerExecutor.MiControl}.
 */
public abstract class McAbstractContainerExecutorControl extends McAbstractContainerExecutor
		implements
			MiContainerExecutorCommon.MiInformation,
			MiContainerExecutor.MiControl,
			MiContainerExecutorInternal.MiControlInternal,
			MiContainerExecutorCommon.MiController {
	protected abstract MiContainerExecutor.MiControl getControl();

	protected abstract MiContainerExecutorInternal.MiControlInternal getInternalControl();

	protected McAbstractContainerExecutorControl(MiContainer container) {
		super(container);
	}

	@Override
	public void clear() {
		// Order matters only in that all four pieces of read state are reset together, so no stale
		// row index survives a new value.
		setInternalContainerValue(McContainerValue.create());
		setInternalHasBeenRead(false);
		setInternalIsUnknownKeyRead(false);
		getCurrentRowIndexMap().clear();
	}

	public MiContainerExecutor.MiControl control() { return getControl(); }

	/**
	 * The restrictBy key overloads replace the whole value key with exactly the given fields, then
	 * discard any loaded data.
	 */
	public MiContainerExecutor.MiControl restrictBy(MiKey keyField, McDataValue value) {
		final MiKeyValues newKey = McKeyValues.create();
		newKey.putTS(keyField, value);
		setValueKey(newKey);
		clear();
		return getControl();
	}

	public MiContainerExecutor.MiControl restrictBy(MiKey keyField1, McDataValue value1, MiKey keyField2, McDataValue value2) {
		final MiKeyValues newKey = McKeyValues.create();
		newKey.putTS(keyField1, value1);
		newKey.putTS(keyField2, value2);
		setValueKey(newKey);
		clear();
		return getControl();
	}

	public MiContainerExecutor.MiControl restrictBy(MiKey keyField1, McDataValue value1, MiKey keyField2, McDataValue value2, MiKey keyField3, McDataValue value3) {
		final MiKeyValues newKey = McKeyValues.create();
		newKey.putTS(keyField1, value1);
		newKey.putTS(keyField2, value2);
		newKey.putTS(keyField3, value3);
		setValueKey(newKey);
		clear();
		return getControl();
	}

	public MiContainerExecutor.MiControl restrictBy(MiKey keyField1, McDataValue value1, MiKey keyField2, McDataValue value2, MiKey keyField3, McDataValue value3, MiKey keyField4, McDataValue value4) {
		final MiKeyValues newKey = McKeyValues.create();
		newKey.putTS(keyField1, value1);
		newKey.putTS(keyField2, value2);
		newKey.putTS(keyField3, value3);
		newKey.putTS(keyField4, value4);
		setValueKey(newKey);
		clear();
		return getControl();
	}

	/**
	 * Restricting by key always clears the data; use restrictByKeepingData to change the key but
	 * keep the current value.
	 */
	public MiContainerExecutor.MiControl restrictBy(MiValueInspector keyValues) {
		restrictByKeepingData(keyValues);
		clear();
		return getControl();
	}

	public MiContainerExecutor.MiControl restrictByKeepingData(MiValueInspector keyValues) {
		// Copies the inspector's values into a fresh key, so later changes to keyValues do not
		// reach this executor.
		final MiKeyValues newKey = (MiKeyValues)McKeyValues.create().setAll(keyValues);
		setValueKey(newKey);
		return getControl();
	}

	/**
	 * An empty key restricts by nothing and also clears the data, which resets the executor to an
	 * unrestricted, unread state.
	 */
	public MiContainerExecutor.MiControl restrictBySome() {
		final MiKeyValues newKey = McKeyValues.create();
		return restrictBy(newKey);
	}

	public MiContainerExecutor.MiControl restrictBySomeKeepingData() {
		final MiKeyValues newKey = McKeyValues.create();
		return restrictByKeepingData(newKey);
	}

	@Override
	public void updateContainerKey(MiValueInspector newKey) {
		setValueKey(newKey);
	}

	public void updateFilterRestriction(MiQuery filterRestriction) {
		setFilterRestriction(filterRestriction);
	}

	@SuppressWarnings("boxing")
	public MiContainerExecutor.MiControl restrictBy(MiContainerRestriction containerRestriction) {
		MiRestriction applyRestriction = containerRestriction.getRestriction();

		// Unwrap TableRowKeyRestrictions...
		if (applyRestriction instanceof McTableRowKeyRestriction) {
			applyRestriction = ((McTableRowKeyRestriction)applyRestriction).getBasePaneRestriction().get();
		}
		if (applyRestriction instanceof McQueryRestriction) {
			final McQueryRestriction sqRestriction = (McQueryRestriction)applyRestriction;
			// The field selection is set before the query because restrictBy(MiQuery) clears the
			// current value but keeps the selected fields.
			select(sqRestriction.getFieldNames());
			restrictBy(sqRestriction.getQuery());
		} else if (applyRestriction instanceof McKeyValuesRestriction) {
			restrictBy(((McKeyValuesRestriction)applyRestriction).getKeyValues());
		} else {
			// Warning: restrictBySome() will wipe out all state!
			restrictBySome();
		}
		return getControl();
	}

	@SuppressWarnings("boxing")
	public MiContainerExecutor.MiControl restrictBy(MiContainerEventData eventData) {
		switch (eventData.getRestrictionType()) {
			case SEED:
				// A SEED event must carry a key; get() fails on an empty key option.
				restrictBy((MiValueInspector)eventData.getKeyOpt().get());
				break;
			case FILTER:
				// A FILTER event must carry filter properties; get() fails if they are absent.
				final MiContainerEventData.MiFilterProperties filterProperties = eventData.getGeneric().getFilterPropertiesOpt().get();
				select(filterProperties.getFieldNames());
				restrictBy(filterProperties.getQuery());
				break;
			case MOUNT:
				restrictBySome();
				break;
			// Other restriction types leave key, filter and data unchanged.
			default:
				break;
		}
		return getControl();
	}

	/**
	 * Selects the data names of the given fields in the filtered result set
	 */
	public MiContainerExecutor.MiControl select(MiKey... fields) {
		// Each select call starts from the set returned by initFilterFields and appends to it, so
		// duplicates collapse in the set.
		final MiSet<MiKey> filterFields = initFilterFields();
		for (final MiKey field : fields) {
			filterFields.append(field);
		}
		return getControl();
	}

	/**
	 * Selects the data names of the given fields in the filtered result set
	 */
	public MiContainerExecutor.MiControl select(String... fields) {
		final MiSet<MiKey> filterFields = initFilterFields();
		for (final String field : fields) {
			filterFields.append(McKey.key(field));
		}
		return getControl();
	}

	/**
	 * Selects the data names of all fields of the associated container
	 */
	public MiContainerExecutor.MiControl selectAll() {
		try {
			// Any failure while reading the container's field names, checked or not, is rethrown
			// wrapped as an McError.
			return select(inspect().fields().getNames());
		} catch (final Throwable t) {
			throw McError.create(t);
		}
	}

	/**
	 * Selects the data names of the given fields in the filtered result set
	 */
	public MiContainerExecutor.MiControl select(Iterable<MiKey> fields) {
		final MiSet<MiKey> filterFields = initFilterFields();
		for (final MiKey field : fields) {
			filterFields.append(field);
		}
		return getControl();
	}

	/**
	 * Sets the filter expression.
	 * Resets all other filter properties, such as sort orders, and clears the current value.
	 */
	public MiContainerExecutor.MiControl restrictBy(MiExpression<McBooleanDataValue> expression) {
		// Wrapping the expression in a new query drops any sort orders and row range set before.
		setFilterRestriction(McQuery.create(expression));
		clear();
		return getControl();
	}

	/**
	 * Sets the filter query and clears the current value.
	 */
	public MiContainerExecutor.MiControl restrictBy(MiQuery searchRestriction) {
		setFilterRestriction(searchRestriction);
		clear();
		return getControl();
	}

	/**
	 * Sets the sort order(s) used by selection operations. Keeps the filter expression and row range.
	 */
	public MiContainerExecutor.MiControl orderBy(McSortOrder... sortOrders) {
		// A linked set keeps the given order of sort keys and drops repeated entries, so the first
		// occurrence decides the position.
		final MiSet<McSortOrder> sorts = McTypeSafe.createLinkedHashSet();
		for (final McSortOrder sortOrder : sortOrders) {
			sorts.add(sortOrder);
		}
		// With no filter set, an empty query is the base, so the sort applies without any
		// expression or row range.
		final MiQuery query = getFilterRestriction().getElse(McQuery.empty());
		setFilterRestriction(McQuery.create(query.getExpression(), query.getRowRange(), sorts));
		return getControl();
	}

	/**
	 * Sets the sort order used by selection operations. Keeps the filter expression and row range.
	 */
	public MiContainerExecutor.MiControl orderBy(MiKey field, McSortOrder.MeSortType sortType) { return orderBy(new McSortOrder(field, sortType)); }

	/**
	 * Sets the sort order used by selection operations. Keeps the filter expression and row range.
	 */
	public MiContainerExecutor.MiControl orderBy(String field, McSortOrder.MeSortType sortType) { return orderBy(McKey.key(field), sortType); }

	/**
	 * Sets the sort order(s) used by selection operations. Keeps the filter expression and row range.
	 */
	public MiContainerExecutor.MiControl orderBy(MiKey field1, McSortOrder.MeSortType sortType1, MiKey field2, McSortOrder.MeSortType sortType2) {
		return orderBy(new McSortOrder(field1, sortType1), new McSortOrder(field2, sortType2));
	}

	/**
	 * Sets the sort order(s) used by selection operations. Keeps the filter expression and row range.
	 */
	public MiContainerExecutor.MiControl orderBy(String field1, McSortOrder.MeSortType sortType1, String field2, McSortOrder.MeSortType sortType2) {
		return orderBy(McKey.key(field1), sortType1, McKey.key(field2), sortType2);
	}

	/**
	 * Sets the result set subset range used by selection operations, keeping the filter expression and sort orders.
	 */
	public MiContainerExecutor.MiControl rowRange(int fromRow, int maxRows) {
		// Only the row range is replaced; the expression and sort orders of the current filter, or
		// of an empty query, are kept.
		final MiQuery query = getFilterRestriction().getElse(McQuery.empty());
		setFilterRestriction(McQuery.create(query.getExpression(), new McRowRange(fromRow, maxRows), query.getSortOrders()));
		return getControl();
	}

	/**
	 * Sets the result set subset range used by selection operations to include all records.
	 */
	public MiContainerExecutor.MiControl allRows() {
		// A range of (0, 0) is what this class passes to mean all records.
		return rowRange(0, 0);
	}

	/**
	 * Configures the request handling of the container executor.
	 * @param unusedResult
	 * @param handleChangedRowCount
	 * @return the control
	 */
	public MiContainerExecutor.MiControl setRequestConfiguration(boolean unusedResult, boolean handleChangedRowCount) {
		setRequestHandling(unusedResult, handleChangedRowCount);
		return getControl();
	}

	public MiContainerExecutor.MiControlInspector inspectControl() {
		return new MiContainerExecutor.MiControlInspector() {
			public MiOpt<MiQuery> getQuery() { return getFilterRestriction(); }

			// Row index just past the last row read, for example an offset of 20 with 10 rows
			// gives 30; 0 before any read.
			public int nextRowIndex() {
				if (getInternalHasBeenRead()) {
					final MiPaneValue paneValue = getPaneValue();
					return paneValue.getRowCount() + paneValue.getRowOffset();
				}
				return 0;
			}
		};
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Fails if the container name or container value is null.
		sb.append("McContainerExecutor: ").append(getContainerName().toString()).append(", ").append(getInternalContainerValue().toString());
		return sb.toString();
	}

}
