/*
 * Drives one pane of a container through read, init, create, update, delete, action, move and
 * print calls. Each call goes to a seeder supplied by the subclass, together with a restriction
 * built from the current key, filter query or row, and each result is merged into a held container
 * value. Reading is lazy: most accessors first call autoRead, which reads once when no panes are
 * held and no read has happened yet. When a master executor is set, the key, filter, container
 * value, read flags and row index map are kept on the master, so executors over different panes of
 * one container share that state. merge patches or replaces panes, records partial responses as
 * patches, and keeps each pane's current row as an index relative to that pane's row offset.
 */
package com.zalralix.coupling.protocol.workspace.container;

import com.zalralix.api.McNavigationFailedException;
import com.zalralix.api.container.McContainerRestriction;
import com.zalralix.api.container.McContainerValue;
import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.MiContainerAccess;
import com.zalralix.api.container.MiContainerRestriction;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.container.MiContainerValue;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.container.MiRecordExecutor;
import com.zalralix.api.container.internal.MiBaseContainerExecutorInternal;
import com.zalralix.api.container.internal.MiContainerExecutorCommon;
import com.zalralix.api.container.launcher.MiContainer;
import com.zalralix.api.container.launcher.MiContainerSeeder;
import com.zalralix.api.container.launcher.MiContainerSpecify;
import com.zalralix.api.container.launcher.internal.MiContainerEventLogger;
import com.zalralix.api.container.launcher.internal.MiContainerUpdater;
import com.zalralix.api.container.specs.MiPaneSpecInspector;
import com.zalralix.api.container.specs.MiPaneSpecsInspector;
import com.zalralix.api.container.specs.internal.MiRecordExecutorInternal;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.McKeyFieldsInspector;
import com.zalralix.api.data.collection.McKeyValues;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiKeyFieldsInspector;
import com.zalralix.api.data.collection.MiKeyInspector;
import com.zalralix.api.data.collection.MiKeyValues;
import com.zalralix.api.data.collection.MiRecordInspector;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.collection.MiValueInspector;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.MiLiteralName;
import com.zalralix.api.data.datavalue.provider.McPopupProviderManager;
import com.zalralix.api.data.panevalue.McEmptyPaneValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiEmptyPaneValue;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPanePeeker;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.panevalue.internal.McRecordExecutorIterator;
import com.zalralix.api.data.panevalue.internal.McRecordInspectorIterator;
import com.zalralix.api.data.toolkit.McExpr;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.pane.MeReadType;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.McQueryRestriction;
import com.zalralix.api.restrictions.McReadTypeRestriction;
import com.zalralix.api.restrictions.McTableRowKeyRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.McPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.dialog.McDialogRestoreData;
import com.zalralix.coupling.protocol.pane.McCardPaneValue;
import com.zalralix.coupling.protocol.pane.McDefaultRestoreData;
import com.zalralix.coupling.protocol.pane.McTablePaneValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.errorhandling.MiUserTag;
import com.zalralix.util.lazy.McLazy;
import com.zalralix.util.lazy.MiLazy;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Subclasses supply buildRecordExecutor, getEventLogger, getSeeder, specify and access. A pane
 * name and either a key or a filter query must be set through the protected setters before any
 * read, because getCurrentPrimaryRestriction asserts on them.
 */
public abstract class McAbstractContainerExecutor implements MiContainerExecutorCommon.MiInformation, MiContainerSpecify.MiPaneSpec, MiUserTag,
		MiBaseContainerExecutorInternal.MiInformationInternal {
	/**
	 * Starts undefined. Every isPaneType check on it decides whether key, filter or table-row
	 * restrictions apply. It is never redirected to the master, so each executor keeps its own
	 * pane.
	 */
	private MiPaneName internalPaneName = McPaneName.undefined();
	/**
	 * Read and written through getAbstractContainerExecutor. None means no key was set, which
	 * makes getCurrentPrimaryRestriction fail its assertion. An empty key value set means "read
	 * the first record".
	 */
	private MiOpt<MiKeyValues> valueKey = McOpt.none();

	/**
	 * Shared through the master like the key. A linked set, so the fields reach McQueryRestriction
	 * in insertion order.
	 */
	private final MiSet<MiKey> filterFields = McTypeSafe.createLinkedHashSet();
	private MiOpt<MiQuery> filterRestriction = McOpt.none();
	/**
	 * Unlike most state, these two flags are read on this executor itself and never on the master.
	 */
	private boolean useFilterResult = true;
	private boolean handleChangedRowCount = false;

	/**
	 * When defined, shared state is read and written on this executor instead of on this one's own
	 * fields.
	 */
	private MiOpt<McAbstractContainerExecutor> master = McOpt.none();

	/**
	 * Set only after a read has merged successfully. Together with an empty container value it
	 * stops autoRead from reading a second time.
	 */
	private boolean hasBeenRead = false;
	/**
	 * True only after a read accepted a navigation failure and replaced the result with empty
	 * panes.
	 */
	private boolean isUnknownKeyRead = false;

	/**
	 * Resolved once in the constructor from the container spec. Empty when the spec lookup throws
	 * or, for the filter fields, when the container has no filter pane.
	 */
	private final MiKeyFieldsInspector containerKeyFieldNames;
	private final MiContainerName containerName;
	private final MiKeyFieldsInspector filterKeyFieldNames;

	/**
	 * Replaced as a whole at the end of each merge, never edited key by key, although pane values
	 * inside it can be patched in place.
	 */
	private MiContainerValue internalContainerValue = McContainerValue.create();
	/**
	 * Maps each pane to its current row, stored relative to that pane's row offset. For example,
	 * absolute row 105 with offset 100 is stored as 5.
	 */
	private final MiMap<MiPaneName, Integer> currentRowIndex = McTypeSafe.createHashMap();

	/**
	 * Kept on this executor, not on the master. Cleared at the start of every merge, so it only
	 * holds the partial responses of the latest operation.
	 */
	private final MiMap<MiPaneName, MiPaneValue> latestPanePatches = McTypeSafe.createHashMap();

	/**
	 * Calls validateNext on each record executor before handing it out, so a stale or invalid
	 * record fails when it is reached rather than later.
	 */
	private static final class McIteratorAdapter extends McClassUtil.McIteratorAdapter<MiRecordExecutor, MiRecordExecutorInternal> implements
			Iterator<MiRecordExecutor> {

		private McIteratorAdapter(Iterator<MiRecordExecutorInternal> iterator) {
			super(iterator);
		}

		@Override
		public MiRecordExecutor next() {
			MiRecordExecutorInternal next = super.nextFrom();
			next.validateNext();
			return next;
		}
	}

	private static Iterator<MiRecordExecutor> convertIterator(Iterator<MiRecordExecutorInternal> iterator) {
		return new McIteratorAdapter(iterator);
	}

	/**
	 * Drains the source iterator into a linked list on first use. This lets iterator, reverse,
	 * getAny and size be called repeatedly over the same snapshot, although the source can only be
	 * walked once.
	 */
	private final class McRecordExecutorIterable implements MiRecordExecutor.MiIterable {

		private final MiLazy<LinkedList<MiRecordExecutorInternal>> llLazy = McLazy.immutable();
		private final Iterator<MiRecordExecutorInternal> recordExecutorIterator;

		/**
		 * Runs at most once through llLazy. Afterwards the source iterator is exhausted, and all
		 * later calls read the cached list.
		 */
		private final MiLazy.MiInitializer<LinkedList<MiRecordExecutorInternal>> initializer = new MiLazy.MiInitializer<LinkedList<MiRecordExecutorInternal>>() {
			@Override
			public LinkedList<MiRecordExecutorInternal> initialize() {
				LinkedList<MiRecordExecutorInternal> ll = new LinkedList<MiRecordExecutorInternal>();
				while (recordExecutorIterator.hasNext()) {
					ll.addLast(recordExecutorIterator.next());
				}
				return ll;
			}
		};

		private LinkedList<MiRecordExecutorInternal> getList() {
			return llLazy.get(initializer);
		}

		private McRecordExecutorIterable(Iterator<MiRecordExecutorInternal> recordExecutorIterator) {
			this.recordExecutorIterator = recordExecutorIterator;
		}

		@Override
		public Iterator<MiRecordExecutor> iterator() {
			final Iterator<MiRecordExecutorInternal> iterator = getList().iterator();
			return convertIterator(iterator);
		}

		@Override
		public MiRecordExecutor.MiIterable reverse() {
			// Builds a new lazy iterable over the descending iterator of the same cached list, so
			// forcing this list is needed before reversing.
			return new McRecordExecutorIterable(getList().descendingIterator());
		}

		@Override
		public MiOpt<MiRecordExecutor> getAny() {
			LinkedList<MiRecordExecutorInternal> list = getList();
			if (list.isEmpty()) {
				return McOpt.none();
			} else {
				// Gives the first matched record, or none when nothing matched. It forces the
				// whole match to be evaluated first.
				return McOpt.<MiRecordExecutor> opt(list.getFirst());
			}
		}

		@Override
		public int size() {
			return getList().size();
		}
	}

	@Override
	public MiRecordExecutor.MiIterable matchAll() {
		// McExpr.TRUE matches every record, so this iterates the whole current pane.
		return matchBy(McExpr.TRUE);
	}

	@Override
	public MiRecordExecutor.MiIterable matchBy(final MiValueInspector values) {
		return matchBy(values.asExpression());
	}

	/**
	 * Wraps the checked exceptions of autoRead into McError, so interface methods without throws
	 * clauses can still trigger the lazy read.
	 */
	private void autoReadUncheckedException() {
		try {
			autoRead();
		} catch (Exception e) {
			throw McError.create(e);
		}
	}

	@Override
	public MiRecordExecutor.MiIterable matchBy(final MiExpression<McBooleanDataValue> expr) {
		autoReadUncheckedException();
		// The read must happen before the iterator is built, so the callbacks find a loaded pane
		// value.
		return fromRecordInspectorIterator(new McRecordInspectorIterator(recordExecutorIteratorSetup, expr));
	}

	@Override
	public MiRecordExecutor.MiIterable matchBy(final Predicate<MiValueInspector> predicate) {
		autoReadUncheckedException();
		return fromRecordInspectorIterator(new McRecordInspectorIterator(recordExecutorIteratorSetup, predicate));
	}

	private MiRecordExecutor.MiIterable fromRecordInspectorIterator(final McRecordInspectorIterator iterator) {
		// Chains three layers: records matching the expression or predicate, then record executors
		// built by the subclass, then a cached iterable.
		final McRecordExecutorIterator recordExecutorIterator = new McRecordExecutorIterator(recordExecutorIteratorSetup, iterator);
		return new McRecordExecutorIterable(recordExecutorIterator);
	}

	@Override
	public MiOpt<MiRecordExecutor> getRecordExecutorOpt() {
		autoReadUncheckedException();
		// No current row gives none. Otherwise the current record is wrapped with its relative row
		// index. This relies on getRecordOpt being defined whenever the row index is.
		final MiOpt<Integer> rowIndexOpt = getRowIndexOpt();
		if (rowIndexOpt.isNone()) {
			return McOpt.none();
		} else {
			final MiRecordExecutor recordExecutor = buildRecordExecutor(getRecordOpt().get(), rowIndexOpt.get());
			return McOpt.opt(recordExecutor);
		}
	}

	@Override
	public MiRecordExecutor getRecordExecutor() {
		return getRecordExecutorOpt().get();
	}

	/**
	 * Implemented by subclasses. rowNumber is the relative row index as kept in currentRowIndex.
	 */
	abstract MiRecordExecutorInternal buildRecordExecutor(final MiRecordInspector recordInspector, final int rowNumber);

	// --- ITERATOR METHODS
	//
	// ------------------------------------------------------------
	// inner callbacks
	private final transient McRecordExecutorIterator.MiCallback recordExecutorIteratorSetup = new McRecordExecutorIterator.MiCallback() {

		// Delegates to the inspector callback, so record executors and record inspectors peek into
		// the same pane value.
		@Override
		public MiOpt<MiPanePeeker> getPanePeekerOpt() {
			return recordInspectorIteratorSetup.getPanePeekerOpt();
		}

		@Override
		public MiRecordExecutorInternal buildRecordExecutor(final MiRecordInspector recordInspector, final int rowNumber) {
			return McAbstractContainerExecutor.this.buildRecordExecutor(recordInspector, rowNumber);
		}
	};

	private final transient McRecordInspectorIterator.MiCallback recordInspectorIteratorSetup = new McRecordInspectorIterator.MiCallback() {

		@Override
		public MiOpt<MiPanePeeker> getPanePeekerOpt() {
			// Goes through getPaneValueOpt, which triggers the auto read and wraps read failures
			// as McError.
			return McClassUtil.upCastOpt(MiPanePeeker.class, McAbstractContainerExecutor.this.getPaneValueOpt());
		}
	};

	/**
	 * Returns an Iterator over all MiRecordInspector instances in the current pane (if it has been read)
	 */
	@Override
	public Iterator<MiRecordInspector> iterator() {
		// The returned iterator reads the pane through recordInspectorIteratorSetup. If no pane
		// exists after the read, it has nothing to iterate.
		autoReadUncheckedException();
		return new McRecordInspectorIterator(recordInspectorIteratorSetup);
	}

	@Override
	public Iterable<MiRecordInspector> allRecords() {
		// The executor itself is the Iterable, through iterator().
		return this;
	}

	@Override
	public MiCollection<MiRecordValue> copyRecords(final MiExpression<McBooleanDataValue> expr) {
		autoReadUncheckedException();
		MiOpt<MiPaneInspector> paneValueOpt = getPaneValueOpt();
		// With no pane value, even after the auto read, an empty collection is returned instead of
		// failing.
		if (paneValueOpt.isDefined()) {
			return paneValueOpt.get().copyRecords(expr);
		} else {
			return McTypeSafe.collection();
		}
	}

	@Override
	public MiCollection<MiRecordValue> copyRecords(final MiValueInspector values) {
		return copyRecords(values.asExpression());
	}

	@Override
	public MiCollection<MiRecordValue> copyRecords() {
		return copyRecords(McExpr.TRUE);
	}

	// ------------------------------------------------------------

	protected void setValueKey(final MiValueInspector keyValue) {
		// For card and table panes, an empty key is stored as empty key values, which later reads
		// the first record. Otherwise the key must hold every container key field, and only those
		// fields are copied. For example, with container keys {A,B}, the input {A,B,C} stores
		// {A,B}, while {A} throws. For a filter pane, the values become a filter query built from
		// their expression.
		if (!internalPaneName.isPaneType(MePaneType.FILTER)) {
			// Card/table container
			if (keyValue.isEmpty()) {
				getAbstractContainerExecutor().valueKey = McOpt.opt(McKeyValues.keyValues());
			} else {
				// VALIDATE THAT KEYVALUE CONTAINS ALL KEY VALUES
				if (!keyValue.fieldNames().containsAllTS(containerKeyFieldNames)) {
					throw McError.create("Key fields are not valid for container: " + containerName.asString() + " ("
							+ containerKeyFieldNames.asUserString() + ")");
				}
				// COPY KEY FROM KEYVALUE TO KEY (AVOID addAll)
				getAbstractContainerExecutor().valueKey = McOpt.opt(keyValue.asKeyValuesCopy(containerKeyFieldNames));
			}
		} else {
			setFilterRestriction(McQuery.create(keyValue.asExpression()));
		}
	}

	/**
	 * Adds the filter pane's key fields into the shared set and returns that same live set, not a
	 * copy.
	 */
	protected MiSet<MiKey> initFilterFields() {
		final MiSet<MiKey> initFilterFields = getFilterFields();
		initFilterFields.addAll(filterKeyFieldNames);
		return initFilterFields;
	}

	protected void setInternalPaneName(final MiPaneName paneName) {
		internalPaneName = paneName;
	}

	/**
	 * Any exception during the spec lookup gives the same result as a container without a filter
	 * pane: an empty field set.
	 */
	private MiKeyFieldsInspector getFilterKeyFieldNames(final MiContainer container) {
		try {
			final MiOpt<MiPaneSpecInspector> filterPane = container.specify().container().panes().getOpt(MePaneType.FILTER);
			if (filterPane.isDefined()) {
				return filterPane.get().getKeyFieldNames();
			}
		} catch (Exception e) {
			// Container do not exist perhaps?
		}
		// No filter pane in this container.
		return McKeyFieldsInspector.empty();
	}

	private MiKeyFieldsInspector getContainerKeyFieldNames(final MiContainer container) {
		try {
			return container.specify().container().getKeyFieldNames();
		} catch (Exception e) {
			return McKeyFieldsInspector.empty();
		}
	}

	/**
	 * Allowed only on filter panes. The query is stored on the master when one is set.
	 */
	protected void setFilterRestriction(final MiQuery aFilterRestriction) {
		if (!internalPaneName.isPaneType(MePaneType.FILTER)) {
			// Container not in this filter pane mode
			throw McError.create("Restrictions by expression cannot be applied to card and tables for container: " + containerName.asString());
		}

		getAbstractContainerExecutor().filterRestriction = McOpt.opt(aFilterRestriction);
	}

	/**
	 * The first flag is inverted on storage: passing true for unusedResult stores useFilterResult
	 * as false.
	 */
	protected void setRequestHandling(final boolean unusedResult, final boolean aHandleChangedRowCount) {
		useFilterResult = !unusedResult;
		handleChangedRowCount = aHandleChangedRowCount;
	}

	/**
	 * Only the container name and the key field sets are fixed here. The pane name, key, filter
	 * and master are set afterwards through the setters.
	 */
	protected McAbstractContainerExecutor(MiContainer container) {
		containerName = container.getTopContainerName();
		containerKeyFieldNames = getContainerKeyFieldNames(container);
		filterKeyFieldNames = getFilterKeyFieldNames(container);
		getContainerKeyFieldNames(container);
	}

	/**
	 * Goes one level only: the master's own master, if any, is not followed, because its fields
	 * are accessed directly.
	 */
	private McAbstractContainerExecutor getAbstractContainerExecutor() {
		return master.isDefined() ? master.get() : this;
	}

	protected MiContainerValue getInternalContainerValue() {
		return getAbstractContainerExecutor().internalContainerValue;
	}

	@Override
	public String asUserString() {
		McAbstractContainerExecutor abstractContainerExecutor = getAbstractContainerExecutor();
		// Reports the master's container and pane names when a master is set, and leaves out the
		// pane part when the pane name is undefined.
		return "container: '" + abstractContainerExecutor.containerName + "'" +
				(abstractContainerExecutor.internalPaneName.isDefined() ? ", pane: '" + abstractContainerExecutor.internalPaneName.asString() + "'"
						: "");
	}

	protected void setInternalContainerValue(final MiContainerValue value) {
		getAbstractContainerExecutor().internalContainerValue = value;
	}

	protected boolean getInternalHasBeenRead() {
		return getAbstractContainerExecutor().hasBeenRead;
	}

	protected void setInternalHasBeenRead(boolean value) {
		getAbstractContainerExecutor().hasBeenRead = value;
	}

	protected boolean getInternalIsUnknownKeyRead() {
		return getAbstractContainerExecutor().isUnknownKeyRead;
	}

	protected void setInternalIsUnknownKeyRead(boolean value) {
		getAbstractContainerExecutor().isUnknownKeyRead = value;
	}

	protected MiMap<MiPaneName, Integer> getCurrentRowIndexMap() {
		return getAbstractContainerExecutor().currentRowIndex;
	}

	/**
	 * Removes only the entry of this executor's pane. Other panes sharing the map keep their rows.
	 */
	private void clearCurrentRowIndex() {
		getCurrentRowIndexMap().removeTS(getPaneName());
	}

	/**
	 * None removes the entry instead of storing an empty value. Callers then see no current row,
	 * and a restriction built from it carries -1.
	 */
	private void setCurrentRowIndexForPane(final MiPaneName paneName, final MiOpt<Integer> currentRowNumber) {
		if (currentRowNumber.isNone()) {
			getCurrentRowIndexMap().removeTS(paneName);
		} else {
			getCurrentRowIndexMap().putTS(paneName, currentRowNumber.get());
		}
	}

	protected abstract MiContainerEventLogger getEventLogger();

	protected abstract MiContainerSeeder getSeeder() throws Exception;

	/**
	 * Does not trigger the auto read. With no held pane value it returns EMPTY. A defined restore
	 * data is returned as is, except for a table pane: there it is rebuilt as dialog restore data
	 * that joins the card pane and the table pane at the current row.
	 */
	protected MiRestoreData getCurrentRestoreData() {
		final MiOpt<MiPaneValue> optCurrentValue = getInternalContainerValue().getPaneValueOpt(getPaneName());
		if (optCurrentValue.isDefined()) {
			final MiPaneValue currentPaneValue = optCurrentValue.get();
			final MiOpt<Integer> optCurrentRowIndex = getRowIndexOpt();

			// Check if the restore data is defined.
			final MiRestoreData restoreData = currentPaneValue.getRestoreData(optCurrentRowIndex);
			if (restoreData.isDefined()) {
				if (restoreData instanceof McDialogRestoreData && getPaneName().isPaneType(MePaneType.TABLE)
						&& currentPaneValue instanceof McTablePaneValue) {
					// Create a dialog restore data including a card pane restore data and a table pane restore data
					final McDialogRestoreData.Builder dialogRestoreDataBuilder = new McDialogRestoreData.Builder();
					// The card part is added only when the container holds a card pane of the
					// concrete card type. Otherwise only the table part is set.
					if (getInternalContainerValue().getPaneNames().containsTS(MePaneType.CARD.getPaneName())) {
						final MiPaneValue cardPaneValue = getInternalContainerValue().getPaneValue(MePaneType.CARD.getPaneName());
						if (cardPaneValue instanceof McCardPaneValue) {
							dialogRestoreDataBuilder.setCardRestoreData((McCardPaneValue) cardPaneValue);
						}
					}
					dialogRestoreDataBuilder.setTableRestoreData((McTablePaneValue) currentPaneValue, optCurrentRowIndex);
					return dialogRestoreDataBuilder.build();
				} else {
					return restoreData;
				}
			} else {
				if (optCurrentRowIndex.isDefined()) {
					// Without pane restore data, a default one is built from the pane value at the
					// absolute row. For example, relative row 2 with offset 100 gives 102. With no
					// current row, the undefined restore data is passed back.
					return McDefaultRestoreData.create(currentPaneValue,
							optCurrentRowIndex
									.map(rowIndex -> rowIndex + currentPaneValue.getRowOffset()));
				} else {
					return restoreData;
				}
			}
		} else {
			return MiRestoreData.EMPTY;
		}
	}

	/**
	 * Returns the previously used restriction on this pane.
	 *
	 * @return Previously used restriction, if any.
	 */
	protected MiOpt<MiRestriction> getPreviousRestriction() {
		// Reads only the held pane value without an auto read, so it is none before the first
		// read.
		MiOpt<MiPaneValue> optCurrentValue = getInternalContainerValue().getPaneValueOpt(getPaneName());
		if (optCurrentValue.isDefined()) {
			return optCurrentValue.get().getPaneRestriction();
		} else {
			return McOpt.none();
		}
	}

	/**
	 * Create an "empty" container from the current spec.
	 * Required when an unknown key is read by the user, to
	 * ensure that the broker-container has no state.
	 *
	 * @return Container with an empty panevalue for each pane.
	 * @throws Exception
	 */
	private MiContainerValue buildEmptyContainerValue() throws Exception {
		// Builds one McEmptyPaneValue per pane listed in the spec, merged into a fresh container
		// value. Its panes then exist, which also stops autoRead from reading again.
		final MiCollection<MiPaneName> paneNames = specify().container().panes().getNames();
		MiContainerValue readResult = McContainerValue.create();
		for (final MiPaneName paneName : paneNames) {
			final MiEmptyPaneValue emptyPaneValue = McEmptyPaneValue.create(paneName);
			final MiContainerValue cv = McContainerValue.create(paneName, emptyPaneValue);
			readResult.merge(cv);
		}
		return readResult;
	}

	/***
	 * Handling "read"
	 * @throws Exception
	 */
	private void _read(boolean acceptUnknownKey, MiParameters parameters) throws Exception {
		final MiContainerEventLogger eventLogger = getEventLogger();

		MiContainerValue readResult;
		setInternalIsUnknownKeyRead(false);
		Supplier<MiContainerEventLogger.MiLogInfoDebug> logInfo = eventLogger.logReadBegin(() -> getPaneName());
		try {
			// The restriction is a key, first-record or filter-query restriction, never a table
			// row, because reads always start from the primary restriction.
			readResult = getSeeder().read(getCurrentPrimaryRestriction(), parameters);
		} catch (McNavigationFailedException e) {
			// When NavigationFailed is thrown we build an empty container with no state
			if (!acceptUnknownKey) {
				throw e;
			}
			readResult = buildEmptyContainerValue();
			setInternalIsUnknownKeyRead(true);
		} catch (Exception e) {
			throw e;
		} finally {
			eventLogger.logEventEnd(logInfo);
		}
		merge(readResult);
		// Set read flag
		setInternalHasBeenRead(true);
	}

	/**
	 * When the provider is set to auto close, any read failure closes it with that exception
	 * before the exception is rethrown.
	 */
	protected void _read(McContainerExecutorProvider containerExecutorMaster, boolean acceptUnknownKey, MiParameters parameters) throws Exception {
		if (containerExecutorMaster.isInternalAutoCloseOnException()) {
			try {
				_read(acceptUnknownKey, parameters);
			} catch (Exception e) {
				containerExecutorMaster.close(e);
				throw e;
			}
		} else {
			_read(acceptUnknownKey, parameters);
		}
	}

	/***
	 * If the current container has no panes and not already been read, we read it.
	 * @throws Exception
	 */
	private void autoRead() throws Exception {
		// Reads only when no panes are held and no read has happened. A read that returned no
		// panes therefore is not repeated. Navigation failures are not accepted here and reach the
		// caller.
		if ((getInternalContainerValue().getPaneNames().size() == 0) &&
				(!getInternalHasBeenRead())) {
			_read(false, McParameters.parameters());
		}
	}

	private void _init(MiParameters parameters) throws Exception {
		final MiContainerEventLogger eventLogger = getEventLogger();

		MiContainerValue initResult;
		Supplier<MiContainerEventLogger.MiLogInfoDebug> logInfo = eventLogger.logInitializeBegin(() -> getPaneName());
		try {
			// For a table pane the data must be read first, so that the restriction can carry the
			// current row, or -1 when there is none. Other panes initialize with no restriction.
			if (getPaneName().isPaneType(MePaneType.TABLE)) {
				autoRead();
				initResult = getSeeder().initialize(McOpt.opt(getCurrentRestriction(getRowIndexOpt())), parameters);
			} else {
				initResult = getSeeder().initialize(McOpt.<MiContainerRestriction> none(), parameters);
			}
		} finally {
			eventLogger.logEventEnd(logInfo);
		}
		merge(initResult);
	}

	protected void _insert() throws Exception {
		_insert(McParameters.create());
	}

	/**
	 * Insert is exactly an init at the current row, unlike _add.
	 */
	protected void _insert(MiParameters parameters) throws Exception {
		_init(parameters);
	}

	protected void _add() throws Exception {
		_add(McParameters.create());
	}

	protected void _add(MiParameters parameters) throws Exception {
		// Clearing the row after the read makes the init restriction carry row -1 instead of the
		// current row. The auto read must run first, or its merge could set a current row again.
		if (getPaneName().isPaneType(MePaneType.TABLE)) {
			autoRead();
			clearCurrentRowIndex();
		}
		_init(parameters);
	}

	protected void _create(final MiValueInspector changeValues) throws Exception {
		_create(changeValues, McParameters.create());
	}

	protected void _create(final MiValueInspector changeValues, MiParameters parameters) throws Exception {
		final MiContainerEventLogger eventLogger = getEventLogger();

		// Fails unless an earlier INSERT or ADD left this pane in INIT state with a current row.
		checkInitMode(); // throws corresponding error if not in init-mode

		// Only table panes pass a row restriction, taken from the current row that init set.
		final MiOpt<MiContainerRestriction> optRestriction = internalPaneName.isPaneType(MePaneType.TABLE) ? McOpt.opt(getCurrentRestriction(getRowIndexOpt()))
				: McOpt.none();
		MiContainerValue createResult;
		final Supplier<MiContainerEventLogger.MiLogInfoDebug> logInfo = eventLogger.logCreateBegin(() -> getPaneName());
		try {
			// The change values are first repaired, so layout-name popup values carry their
			// predefined values. The updater lets the seeder merge intermediate results during the
			// call.
			createResult = getSeeder().create(optRestriction, repairChangeValues(changeValues), parameters, getContainerUpdater());
		} finally {
			eventLogger.logEventEnd(logInfo);
		}
		// Merge action "container"
		merge(createResult);
	}

	/***
	 * Check if next is to operate in init-mode.
	 */
	private void checkInitMode() {
		// Check init mode
		final MiOpt<MiPaneValue> currentPaneValue = getInternalContainerValue().getPaneValueOpt(internalPaneName);
		if (currentPaneValue.isNone()) {
			throw getCreateWithoutInitError();
		}

		// Check valid row index
		final MiOpt<Integer> rowIndex = getRowIndexOpt();
		if (rowIndex.isNone()) {
			throw getCreateWithoutInitError();
		}

		// Check if we are in init-mode, anything else is an error
		if (currentPaneValue.get().getPaneState() != MePaneState.INIT) {
			throw getCreateWithoutInitError();
		}
	}

	private McError getCreateWithoutInitError() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Attempt to CREATE without INSERT/ADD for container '").append(getContainerName().asString()).append("', pane '").append(getPaneName()
				.asString()).append("'");
		return McError.create(sb.toString());
	}

	/**
	 * Returns a callback through which the seeder can merge container values into this executor
	 * while an operation runs. Merge failures are rethrown as McError, because the callback cannot
	 * throw checked exceptions.
	 */
	private MiContainerUpdater getContainerUpdater() {
		final McAbstractContainerExecutor it = this;
		return new MiContainerUpdater() {

			@Override
			public void updateContainer(final MiContainerValue containerValue) {
				try {
					it.merge(containerValue);
					it.getSeeder(); // TODO: what about the seeder??
				} catch (Exception e) {
					throw McError.create(e);
				}
			}

		};
	}

	protected void _update(final MiValueInspector changeValues) throws Exception {
		_update(changeValues, McParameters.create());
	}

	/**
	 * The auto read must come first, since the restriction needs the current row and the repair
	 * step needs the current record.
	 */
	protected void _update(final MiValueInspector changeValues, MiParameters parameters) throws Exception {
		final MiContainerEventLogger eventLogger = getEventLogger();

		// Make sure that we have been read before updating!
		autoRead();

		MiContainerValue updateResult;
		Supplier<MiContainerEventLogger.MiLogInfoDebug> logInfo = eventLogger.logUpdateBegin(() -> getPaneName());
		try {
			updateResult = getSeeder().update(getCurrentRestriction(getRowIndexOpt()), repairChangeValues(changeValues), parameters, getContainerUpdater());
		} finally {
			eventLogger.logEventEnd(logInfo);
		}

		// Merge action "container"
		merge(updateResult);
	}

	/**
	 * Copies each change value into a new record. Only layout-name popup values are changed on the
	 * way; all other values pass unchanged.
	 */
	private MiRecordValue repairChangeValues(final MiValueInspector changeValues) throws Exception {
		final MiRecordValue repairedValues = McRecordValue.recordValue();

		for (Map.Entry<MiKey, McDataValue> entry : changeValues.entries()) {
			MiKey fieldName = entry.getKey();
			McDataValue incomingValue = entry.getValue();

			if (McPopupProviderManager.isLayoutNameType(incomingValue.getType())) {
				McPopupDataValue layoutNameTypeValue = (McPopupDataValue) incomingValue;

				// An ordinal-resolved value keeps its own predefined values if it has them.
				// Otherwise it takes those of the same field in the current record, which is
				// looked up only when needed.
				if (layoutNameTypeValue.isOrdinalResolved()) {
					repairedValues.setVal(fieldName,
							updatePredefinedValues(layoutNameTypeValue, () -> getRecord().getPopupVal(fieldName).getPredefinedValues()));
				} else {
					// An unresolved value is matched by literal name against predefined values
					// taken from McOpt.getPrioritized over the value's own set and the current
					// record's. A missing name, or no predefined values at all, throws.
					MiOpt<McPopupDataValue.McPredefinedValues> usePredefinedValues = McOpt.getPrioritized(layoutNameTypeValue.getPredefinedValues(),
							getRecord().getPopupVal(fieldName).getPredefinedValues());
					repairedValues.setVal(fieldName,
							updateFromPredefinedValues(layoutNameTypeValue, usePredefinedValues,
									() -> McError.create("Value of LayoutNameType: '" + layoutNameTypeValue.getLiteralName().asString()
											+ "' is not defined for container: " + getContainerName().getFullName(true).asString())));
				}
			} else {
				repairedValues.setVal(fieldName, incomingValue);
			}

		}
		return repairedValues;
	}

	/**
	 * Does not replace predefined values that are already set. The supplier runs only when they
	 * are missing, so the record lookup behind it is skipped otherwise.
	 */
	private McPopupDataValue updatePredefinedValues(McPopupDataValue layoutNameTypeValue,
			Supplier<MiOpt<McPopupDataValue.McPredefinedValues>> predefinedValuesProvider) {

		// Don't update predefinedValues, if they are already set (needed in order to be able to create predefined LayoutNames)
		if (layoutNameTypeValue.getPredefinedValues().isNone()) {
			return McPopupDataValue.create(layoutNameTypeValue, predefinedValuesProvider.get());
		} else {
			return layoutNameTypeValue;
		}
	}

	/**
	 * Takes the first predefined value whose literal name equals the incoming one and attaches the
	 * whole predefined list to it. Both an unknown name and absent predefined values throw the
	 * error from errorFactory.
	 */
	private McPopupDataValue updateFromPredefinedValues(McPopupDataValue layoutNameTypeValue,
			MiOpt<McPopupDataValue.McPredefinedValues> predefinedValuesOpt,
			Supplier<? extends Exception> errorFactory)
					throws Exception {
		if (predefinedValuesOpt.isDefined()) {
			final MiLiteralName incomingLiteralName = layoutNameTypeValue.getLiteralName();
			final McPopupDataValue.McPredefinedValues predefinedValues = predefinedValuesOpt.get();
			final McPopupDataValue lookedUpValue = predefinedValues.stream()
					.filter(predefinedValue -> predefinedValue.getLiteralName().equalsTS(incomingLiteralName))
					.findFirst()
					.orElseThrow(errorFactory);

			return updatePredefinedValues(lookedUpValue, () -> McOpt.opt(predefinedValues));
		} else {
			throw errorFactory.get();
		}
	}

	protected void _delete() throws Exception {
		_delete(McParameters.create());
	}

	/**
	 * Deletes at the current row after ensuring a read. The seeder's result is merged like any
	 * other operation.
	 */
	protected void _delete(MiParameters parameters) throws Exception {
		final MiContainerEventLogger eventLogger = getEventLogger();

		// Make sure that we have been read before deleting!
		autoRead();

		MiContainerValue deleteResult;
		Supplier<MiContainerEventLogger.MiLogInfoDebug> logInfo = eventLogger.logDeleteBegin(() -> getPaneName());
		try {
			deleteResult = getSeeder().delete(getCurrentRestriction(getRowIndexOpt()), parameters, getContainerUpdater());
		} finally {
			eventLogger.logEventEnd(logInfo);
		}

		// Merge action "container"
		merge(deleteResult);
	}

	protected void _action(MiKey actionName) throws Exception {
		_action(actionName, McParameters.create());
	}

	/**
	 * The action name goes both to the log and to the seeder. The restriction is built at the
	 * current row.
	 */
	protected void _action(MiKey actionName, MiParameters parameters) throws Exception {
		final MiContainerEventLogger eventLogger = getEventLogger();

		// Make sure that we have been read before the action!
		autoRead();

		MiContainerValue actionResult;
		Supplier<MiContainerEventLogger.MiLogInfoDebug> logInfo = eventLogger.logActionBegin(actionName, () -> getPaneName());
		try {
			actionResult = getSeeder().action(actionName, getCurrentRestriction(getRowIndexOpt()), parameters, getContainerUpdater());
		} finally {
			eventLogger.logEventEnd(logInfo);
		}

		// Merge action "container"
		merge(actionResult);
	}

	/**
	 * String overloads wrap the name with McKey.key and otherwise behave like the key version.
	 */
	protected void _action(String actionName) throws Exception {
		_action(McKey.key(actionName), McParameters.create());
	}

	protected void _action(String actionName, MiParameters parameters) throws Exception {
		_action(McKey.key(actionName), parameters);
	}

	protected void _move(final MeMoveOperation op, final int relativeToRowIndex) throws Exception {
		_move(op, relativeToRowIndex, McParameters.create());
	}

	/**
	 * Passes two restrictions: the current row and the target row given as a relative index. The
	 * target index is not range-checked here.
	 */
	protected void _move(final MeMoveOperation op, final int relativeToRowIndex, MiParameters parameters) throws Exception {
		final MiContainerEventLogger eventLogger = getEventLogger();

		// Make sure that we have been read before moving!
		autoRead();

		MiContainerValue moveResult;
		Supplier<MiContainerEventLogger.MiLogInfoDebug> logInfo = eventLogger.logMoveBegin(op, () -> getPaneName());
		try {
			moveResult = getSeeder().move(op,
					getCurrentRestriction(getRowIndexOpt()),
					getCurrentRestriction(McOpt.opt(relativeToRowIndex)),
					parameters, getContainerUpdater());
		} finally {
			eventLogger.logEventEnd(logInfo);
		}
		// Merge action "container"
		merge(moveResult);
	}

	protected void _print() throws Exception {
		_print(McParameters.create());
	}

	/**
	 * Same pattern as the other operations: auto read, logged seeder call at the current row, then
	 * merge.
	 */
	protected void _print(MiParameters parameters) throws Exception {
		final MiContainerEventLogger eventLogger = getEventLogger();

		// Make sure that we have been read before printing!
		autoRead();

		MiContainerValue printResult;
		Supplier<MiContainerEventLogger.MiLogInfoDebug> logInfo = eventLogger.logPrintBegin(() -> getPaneName());
		try {
			printResult = getSeeder().print(getCurrentRestriction(getRowIndexOpt()), parameters, getContainerUpdater());
		} finally {
			eventLogger.logEventEnd(logInfo);
		}
		// Merge action "container"
		merge(printResult);
	}

	/**
	 * A plain lookup of this pane in the held container value. The _NoAutoRead and internal
	 * methods below build on it without reading.
	 */
	private MiOpt<MiPaneValue> lookupPaneValueOpt() {
		return getInternalContainerValue().getPaneValueOpt(getPaneName());
	}

	/**
	 * Pane values without autoread
	 */
	protected MiOpt<MiPaneInspector> getPaneValueOpt_NoAutoRead() {
		// The identity map only widens MiPaneValue to MiPaneInspector.
		return lookupPaneValueOpt().<MiPaneInspector> map(Function.identity());
	}

	@Override
	public MiOpt<MiPaneInspector> internalGetPaneValueOpt_NoRead() {
		return getPaneValueOpt_NoAutoRead();
	}

	@Override
	public MiOpt<MiPaneInspector> getPaneValueOpt() {
		autoReadUncheckedException();
		return getPaneValueOpt_NoAutoRead();
	}

	@Override
	public MiPaneValue getPaneValue() throws McError {
		autoReadUncheckedException();
		// Calling get on none fails when the read left this pane absent.
		return lookupPaneValueOpt().get();
	}

	/**
	 * Returns the latest set of "patches" received on the input stream.
	 * These are relevant when a pane of tabular type changes rows, or replaces the row data and portions of these rows as well-
	 *
	 * @return Latest set of panevalue received on inputstream
	 */
	public MiMap<MiPaneName, MiPaneValue> getLatestPanePatches() {
		autoReadUncheckedException();
		return latestPanePatches.asUnmodifiable();
	}

	// --- ReadAccess ---
	private MiOpt<MiRecordInspector> getRecord(MiOpt<Integer> rowIndex) {
		// Converts the relative row into an absolute one with the pane's offset. For example, row
		// 3 with offset 50 reads record 53.
		final MiOpt<MiPaneInspector> currentPaneValue = getPaneValueOpt();
		if (currentPaneValue.isDefined() && rowIndex.isDefined()) {
			final MiRecordInspector currentRecordValue = currentPaneValue.get().getRecord(rowIndex.get() + currentPaneValue.get().getRowOffset());
			return McOpt.opt(currentRecordValue);
		} else {
			return McOpt.none();
		}
	}

	@Override
	public MiOpt<MiRecordInspector> getRecordOpt() {
		autoReadUncheckedException();
		return getRecord(getRowIndexOpt());
	}

	@Override
	public MiRecordInspector getRecord() throws McError {
		return getRecordOpt().get();
	}

	@Override
	public MiKeyInspector getKeyValues() {
		// Returns empty key values instead of failing when there is no pane or no current row.
		// Reading the row index first already triggers the auto read.
		final MiOpt<Integer> rowIndex = getRowIndexOpt();
		final MiOpt<MiPaneInspector> paneValue = getPaneValueOpt();
		if (paneValue.isDefined() && rowIndex.isDefined()) {
			return paneValue.get().getKeyValues(rowIndex.get() + paneValue.get().getRowOffset());
		} else {
			return McKeyValues.keyValues();
		}
	}

	@Override
	public MiOpt<Integer> getRowIndexOpt(final MiValueInspector key) {
		// triggers the auto read
		getPaneValueOpt();
		return internalGetRowIndexOpt_NoRead(key);
	}

	@Override
	public MiOpt<Integer> getRowIndexOpt() {
		autoReadUncheckedException();
		return internalGetRowIndexOpt_NoRead();
	}

	@Override
	public MiContainerValue getContainerValue() {
		autoReadUncheckedException();
		return getInternalContainerValue();
	}

	@Override
	public int getRowIndex() throws McError {
		return getRowIndexOpt().get();
	}

	@Override
	@Deprecated
	public MiOpt<Integer> internalGetRowIndexOpt_NoRead(final MiValueInspector key) {
		final MiOpt<MiPaneInspector> paneValue = getPaneValueOpt_NoAutoRead();
		if (paneValue.isNone()) {
			return McOpt.none();
		} else {
			return paneValue.get().getRowIndexOpt(key);
		}
	}

	@Override
	@Deprecated
	public MiOpt<Integer> internalGetRowIndexOpt_NoRead() {
		// A plain lookup in the possibly shared row map, with no bounds check against the pane.
		return getCurrentRowIndexMap().getOptTS(getPaneName());
	}

	@Override
	@Deprecated
	public int internalGetRowCount_NoRead() {
		final MiOpt<MiPaneInspector> currentPaneValue = getPaneValueOpt_NoAutoRead();
		if (currentPaneValue.isDefined()) {
			return currentPaneValue.get().getRowCount();
		}
		// With no held pane value the count is 0, so internalSetRowIndex_NoRead rejects every
		// index.
		return 0;
	}

	@Override
	public int getRowCount() {
		autoReadUncheckedException();
		return internalGetRowCount_NoRead();
	}

	@Override
	@Deprecated
	public boolean internalSetRowIndex_NoRead(final int rowIndex) {
		// Accepts only 0 to rowCount-1 of the held pane. An out-of-range index returns false and
		// leaves the current row unchanged.
		final int rowCount = internalGetRowCount_NoRead();
		if ((rowIndex >= 0) && (rowIndex < rowCount)) {
			getCurrentRowIndexMap().putTS(getPaneName(), rowIndex);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean setRowIndex(final int rowIndex) {
		autoReadUncheckedException();
		return internalSetRowIndex_NoRead(rowIndex);
	}

	@Override
	public boolean incRowIndex() {
		// With no current row this tries 0, which moves to the first row. At the last row it fails
		// and the row stays put.
		return setRowIndex(getRowIndexOpt().getElse(-1) + 1);
	}

	@Override
	public boolean decRowIndex() {
		// With no current row this tries -1, which is rejected and returns false. At row 0 it
		// fails the same way.
		return setRowIndex(getRowIndexOpt().getElse(0) - 1);
	}

	@Override
	public MePaneState getPaneState() {
		// Uses getPaneValue, so a missing pane after the auto read fails here.
		return getPaneValue().getPaneState();
	}

	@Override
	public boolean isUnknownKeyRead() {
		// Does not trigger a read. It only reports the flag from the latest read.
		return getInternalIsUnknownKeyRead();
	}

	/**
	 * Central point for merge of containers.
	 *
	 * @param updatedResult - The container value to be merged
	 */
	private void merge(final MiContainerValue updatedResult) throws Exception {
		latestPanePatches.clear();
		// A linked copy, so held panes keep their order and panes that are not in the update are
		// kept.
		final MiMap<MiPaneName, MiPaneValue> mergedResult = McTypeSafe.createLinkedHashMap(getInternalContainerValue().getPaneValues());
		final MiSet<Map.Entry<MiPaneName, MiPaneValue>> newEntrySet = updatedResult.getPaneValues().entrySetTS();
		for (final Map.Entry<MiPaneName, MiPaneValue> paneValueEntry : newEntrySet) {
			final MiPaneName paneName = paneValueEntry.getKey();
			final MiPaneValue paneValuePatch = paneValueEntry.getValue();
			// Prepare pane for merge
			final MiOpt<MiPaneValue> paneValueCurrentOpt = getInternalContainerValue().getPaneValueOpt(paneName);
			final MiPaneValue paneValueResult;
			// A pane is patched only when a value already exists, is not EMPTY and is not a card
			// pane. Card panes and absent or empty panes are replaced by the incoming value.
			if (paneValueCurrentOpt.isDefined() &&
					(paneValueCurrentOpt.get().getPaneState() != MePaneState.EMPTY) &&
					!paneName.isPaneType(MePaneType.CARD)) {
				// Patch the current pane value
				if (paneValuePatch.getResponseType() != MiPaneInspector.MeResponseType.ALL_ROWS) {
					latestPanePatches.putTS(paneName, paneValuePatch);
				}
				final MiPaneValue paneValueCurrent = paneValueCurrentOpt.get();
				// patchWith changes the held pane value in place, so anyone holding that object
				// sees the update before the container value is swapped.
				paneValueCurrent.patchWith(paneValuePatch);
				paneValueResult = paneValueCurrent;
			} else {
				// No usable current value (or a card pane): take the incoming pane value as is
				paneValueResult = paneValuePatch;
			}
			// Put pane in container
			mergedResult.putTS(paneName, paneValueResult);
			// Resolve row index for panevalue
			resolveCurrentRow(paneValueResult);
		}

		// Clean-up!
		// Remove the rowIndex info for all panes missing in the merged result.
		for (final MiPaneName paneName : getInternalContainerValue().getPaneValues().keySetTS()) {
			// Missing name in the updated container... remove rowIndex cached info
			if (mergedResult.containsKeyTS(paneName) == false) {
				// Clear rowIndex info for pane
				setCurrentRowIndexForPane(paneName, McOpt.none());
			}
		}
		// Replace previous result, all is done!!
		setInternalContainerValue(McContainerValue.create(mergedResult));
	}

	/**
	 * Invoked from merge, to enable automatic resolution of the "current row" on a per-pane basis.
	 *
	 * @param paneValue
	 */
	private void resolveCurrentRow(final MiPaneValue paneValue) {
		// When the pane names a current row, it is stored relative to the offset: row 105 with
		// offset 100 becomes 5. Otherwise a previous row is kept while its absolute row still has
		// data. If not, row 0 is chosen when the first row has data, else the entry is cleared.
		if (paneValue.getCurrentRow().isDefined()) {
			// Card or table with "currentRow" defined: Ensure required information
			setCurrentRowIndexForPane(paneValue.getPaneName(), paneValue.getCurrentRow().map((final Integer currentRow) -> currentRow - paneValue.getRowOffset()));
		} else {
			// This is Table - Set the first row as "current row" if we can't find the previous current row
			final MiOpt<Integer> previousCurrentRow = getCurrentRowIndexMap().getOptTS(paneValue.getPaneName());
			// Both checks pass absolute row numbers to hasRecordData: the stored relative index plus
			// the row offset, and the row offset itself. That first row is then stored as relative
			// index 0.
			if ((previousCurrentRow.isNone()) ||
					(paneValue.hasRecordData(previousCurrentRow.get() + paneValue.getRowOffset()) == false)) {
				// Previous "current row" not defined or no longer valid
				if (paneValue.hasRecordData(paneValue.getRowOffset())) {
					// At least one row in the pane - choose first as current!
					setCurrentRowIndexForPane(paneValue.getPaneName(), McOpt.opt(Integer.valueOf(0)));
				} else {
					// No rows left in the pane
					setCurrentRowIndexForPane(paneValue.getPaneName(), McOpt.none());
				}
			}
		}
	}

	@Override
	public MiPaneName getPaneName() {
		// Always this executor's own pane, even when a master holds the shared state.
		return internalPaneName;
	}

	@Override
	public MiContainerName getContainerName() {
		return containerName;
	}

	abstract MiContainerSpec specify() throws Exception;

	abstract MiContainerAccess access() throws Exception;

	/**
	 * Looks up this pane in the container spec and throws when the spec does not list it.
	 */
	@Override
	public MiPaneSpecInspector inspect() throws Exception {
		final MiPaneSpecsInspector panes = specify().container().panes();
		final MiPaneName paneName = getPaneName();
		final MiOpt<MiPaneSpecInspector> paneSpecInspectorOpt = panes.getOpt(paneName);
		if (!paneSpecInspectorOpt.isDefined()) {
			throw McError.create("Pane: '" + paneName.asString() + "' do not exists in container: '" + getContainerName().asString());
		}
		return paneSpecInspectorOpt.get();
	}

	/**
	 * For pane types other than table, the primary restriction is wrapped again without the filter
	 * flags. For a table pane it is combined with the row, where none becomes -1.
	 */
	protected MiContainerRestriction getCurrentRestriction(final MiOpt<Integer> row) throws Exception {
		final MiContainerRestriction primaryRestriction = getCurrentPrimaryRestriction();
		if (!internalPaneName.isPaneType(MePaneType.TABLE)) {
			return McContainerRestriction.create(primaryRestriction.getRestriction());
		} else {

			final McTableRowKeyRestriction tableRestriction = new McTableRowKeyRestriction(primaryRestriction.getRestriction(), row.getElse(-1));
			return McContainerRestriction.create(tableRestriction);
		}
	}

	/**
	 * Filter panes need both a query and at least one field, and carry the result-handling flags.
	 * Other panes need a defined key: an empty key reads the first record, and any other key
	 * restricts by its values.
	 */
	protected MiContainerRestriction getCurrentPrimaryRestriction() {
		if (internalPaneName.isPaneType(MePaneType.FILTER)) {

			final MiOpt<MiQuery> useFilterRestriction = getFilterRestriction();
			McAssert.assertDefined(useFilterRestriction, "Filter operation with no filter restriciton.");
			final MiSet<MiKey> useFilterFields = getFilterFields();
			McAssert.assertTrue(useFilterFields.size() > 0, "Filter operation with no filter fields.");

			final McQueryRestriction filterQuery = new McQueryRestriction(useFilterRestriction.get(), useFilterFields);
			return McContainerRestriction.create(filterQuery, getFilterUseResult(), getHandleChangedRowCount());
		} else {
			final MiOpt<MiKeyValues> key = getValueKey();
			McAssert.assertDefined(key, "Operation on container with no key (or \"any\") specified");

			final MiRestriction restriction;
			if (key.get().isEmpty()) {
				restriction = new McReadTypeRestriction(MeReadType.FIRST_RECORD);
			} else {
				restriction = new McKeyValuesRestriction(key.get());
			}
			return McContainerRestriction.create(restriction);
		}
	}

	/**
	 * After this call, every shared getter and setter works on the given master's fields.
	 */
	protected void setMasterExecutor(final McAbstractContainerExecutor aMaster) {
		master = McOpt.opt(aMaster);
	}

	/**
	 * Read from this executor, not from the master, like the flag set by setRequestHandling.
	 */
	protected boolean getFilterUseResult() {
		return useFilterResult;
	}

	protected boolean getHandleChangedRowCount() {
		return handleChangedRowCount;
	}

	protected MiOpt<MiQuery> getFilterRestriction() {
		return getAbstractContainerExecutor().filterRestriction;
	}

	/**
	 * Returns the live set, so callers such as initFilterFields change the shared state directly.
	 */
	protected MiSet<MiKey> getFilterFields() {
		return getAbstractContainerExecutor().filterFields;
	}

	protected MiOpt<MiKeyValues> getValueKey() {
		return getAbstractContainerExecutor().valueKey;
	}

	@Override
	public String toString() {
		// Prints the shared container value, which comes from the master when one is set.
		final StringBuilder sb = new StringBuilder();
		sb.append("McContainerExecutor: ").append(getInternalContainerValue().toString());
		return sb.toString();
	}

}
