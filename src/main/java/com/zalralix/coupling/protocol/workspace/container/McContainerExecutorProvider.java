/*
 * Wraps one container in an executor that tracks whether it is open, creates a pane node and
 * seeder from the container's hatcher on first use, and can close the container when a change
 * operation fails. A caller opens the provider once. Opening obtains a hatcher from the container
 * and may restore earlier state. Reads and changes then run through the inherited underscore
 * methods, and close releases the container when the count returns to zero. Derived executors
 * share the provider's container, hatcher and open state but keep their own pane name, node and
 * seeder, and they route open checks and failure handling back to the provider. getRestoreData
 * produces the snapshot that the restoring open overload accepts.
 */
package com.zalralix.coupling.protocol.workspace.container;

import com.zalralix.api.McCallException;
import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.MiContainerAccess;
import com.zalralix.api.container.MiContainerExecutor;
import com.zalralix.api.container.MiContainerPaneNode;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.container.internal.McRecordExecutor;
import com.zalralix.api.container.internal.MiContainerExecutorInternal;
import com.zalralix.api.container.launcher.MiContainer;
import com.zalralix.api.container.launcher.MiContainerHatcher;
import com.zalralix.api.container.launcher.MiContainerSeeder;
import com.zalralix.api.container.launcher.internal.McContainerExecutorPane;
import com.zalralix.api.container.launcher.internal.MiContainerChainer;
import com.zalralix.api.container.launcher.internal.MiContainerEventLogger;
import com.zalralix.api.container.specs.internal.MiRecordExecutorInternal;
import com.zalralix.api.data.collection.McKeyValues;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiKeyFieldsInspector;
import com.zalralix.api.data.collection.MiKeyValues;
import com.zalralix.api.data.collection.MiRecordInspector;
import com.zalralix.api.data.collection.MiValueInspector;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.workspace.container.internal.McAbstractContainerExecutorControl;
import com.zalralix.coupling.protocol.workspace.container.internal.McContainerExecutorRestoreData;
import com.zalralix.coupling.protocol.workspace.request.McContainerPaneNodeBuilder;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.logger.McLogger;
import com.zalralix.util.logger.MiLogger;

/**
 * Acts as its own executor, control and internal control: executor(), getControl() and
 * getInternalControl() all return this, so one instance carries the open count, the pane state and
 * every operation.
 */
public class McContainerExecutorProvider extends McAbstractContainerExecutorControl
		implements MiContainerExecutorInternal.MiProviderInternal, MiContainerExecutorInternal {

	/**
	 * Executor for another pane name over the master's container. Its seeder is created from the
	 * master's hatcher behind the master's open check, so it can only seed while the master is
	 * open. A failure-triggered close closes the master itself.
	 */
	private static final class McDerivedExecutor extends McAbstractContainerExecutor
			implements MiContainerExecutorInternal.MiDerivedInternal {

		/**
		 * Source of the container, hatcher, open check, auto-close flag, event logger, spec and
		 * access for this executor.
		 */
		private final McContainerExecutorProvider master;
		/**
		 * Created together with internalSeeder on the first getSeeder call; nothing in this nested
		 * class clears either one, and the master's close clears only the master's own pair.
		 */
		private volatile MiOpt<McContainerExecutorPane> internalNode = McOpt.none();
		private volatile MiOpt<MiContainerSeeder> internalSeeder = McOpt.none();

		/**
		 * Hands the master's container to the base first, then sets this pane name and the master,
		 * so the base works on the derived pane over the shared container.
		 */
		public McDerivedExecutor(MiPaneName paneName, McContainerExecutorProvider master) {
			super(master.container);
			this.master = master;
			setInternalPaneName(paneName);
			setMasterExecutor(this.master);
		}

		/**
		 * Row executors are bound to this derived executor, so row-level calls act on this pane
		 * rather than on the master's.
		 */
		@Override
		protected MiRecordExecutorInternal buildRecordExecutor(MiRecordInspector recordInspector, int rowNumber) {
			return new McRecordExecutor(this, rowNumber);
		}

		/**
		 * Double-checked creation. The master's open check runs first. The fast path refreshes the
		 * node and returns the existing seeder; otherwise node and seeder are built under this
		 * object's lock, so two threads cannot seed twice.
		 */
		@Override
		protected MiContainerSeeder getSeeder() throws Exception {
			master.check();
			if(internalSeeder.isDefined()) {
				updateInternalNodeContent();
				return internalSeeder.get();
			} else {
				synchronized (this) {
					// Read again under the lock because another thread may have created the seeder
					// after the unlocked test above.
					final MiOpt<MiContainerSeeder> seeder = internalSeeder;
					if(seeder.isNone()) {
						// The node names this pane inside the master's top container and carries
						// the current restore data and the previous restriction.
						final MiContainerPaneNode node = McContainerPaneNodeBuilder.single(
								McContainerPaneName.create(master.internalContainerName, getPaneName()),
								getCurrentRestoreData(),
								getPreviousRestriction());

						// The node is assigned before the seeder, so a thread that sees a defined
						// seeder through the volatile field also sees the node that
						// updateInternalNodeContent dereferences without a check.
						internalNode = McOpt.opt(new McContainerExecutorPane(node));
						internalSeeder = McOpt.opt(master.internalHatcher.get().seed(internalNode.get()));
					}
				}
				// Runs outside the lock on both paths, so the node is refreshed on every call, not
				// only on creation.
				updateInternalNodeContent();
				return internalSeeder.get();
			}
		}

		/**
		 * Precondition: internalNode is defined, which getSeeder ensures before calling this. If a
		 * pane value is already present (checked without triggering a read), the node receives the
		 * container value and the restore data. Otherwise only its restore data is set to none,
		 * and the value already held by the node is left as it was.
		 */
		private void updateInternalNodeContent() {
			if(getPaneValueOpt_NoAutoRead().isDefined()) {
				internalNode.get().updateWith(getContainerValue());
				internalNode.get().updateRestoreData(McOpt.opt(getCurrentRestoreData()));
			} else {
				internalNode.get().updateRestoreData(McOpt.<MiContainerExecutorRestoreDataInternal> none());
			}
		}

		/**
		 * Events from derived operations go to the master's logger, which in turn comes from the
		 * container.
		 */
		@Override
		protected MiContainerEventLogger getEventLogger() {
			return master.getEventLogger();
		}

		/**
		 * Spec and access always come from the shared container through the master.
		 */
		@Override
		MiContainerSpec specify() throws Exception {
			return master.specify();
		}

		@Override
		MiContainerAccess access() throws Exception {
			return master.access();
		}

		/** @deprecated use {@link #reread(boolean, MiParameters) reread} instead */
		@Deprecated
		public boolean read(boolean acceptUnknownKey, MiParameters parameters) throws Exception {
			return reread(acceptUnknownKey, parameters);
		}

		/**
		 * Reads with the master as the controlling executor; the result is true unless the read
		 * left the unknown-key flag set.
		 */
		public boolean reread(boolean acceptUnknownKey, MiParameters parameters) throws Exception {
			_read(master, acceptUnknownKey, parameters);
			return !isUnknownKeyRead();
		}

		/** @deprecated use {@link #reread(boolean) reread} instead */
		@Deprecated
		public boolean read(boolean acceptUnknownKey) throws Exception {
			return reread(acceptUnknownKey);
		}

		/**
		 * Passes through the deprecated read(boolean, MiParameters), which forwards straight back
		 * to reread, using default parameters.
		 */
		public boolean reread(boolean acceptUnknownKey) throws Exception {
			return read(acceptUnknownKey, McParameters.parameters());
		}

		/** @deprecated use {@link #reread(MiParameters) reread} instead */
		@Override
		@Deprecated
		public MiContainerExecutor.MiDerived read(MiParameters parameters) throws Exception {
			return reread(parameters);
		}

		/**
		 * Fluent form that passes false for acceptUnknownKey and drops the boolean result,
		 * returning this executor for chaining.
		 */
		@Override
		public MiContainerExecutor.MiDerived reread(MiParameters parameters) throws Exception {
			read(false, parameters);
			return this;
		}

		/** @deprecated use {@link #reread() reread} instead */
		@Override
		@Deprecated
		public MiContainerExecutor.MiDerived read() throws Exception {
			return reread();
		}

		@Override
		public MiContainerExecutor.MiDerived reread() throws Exception {
			return read(McParameters.parameters());
		}

		/**
		 * Every change method below uses this guard. With auto-close enabled on the master, a
		 * failure calls master.close(e), which releases the container and only logs a failing
		 * close, and then the original exception is rethrown unchanged. Without auto-close the
		 * exception propagates and the container stays open.
		 */
		@Override
		public MiContainerExecutor.MiDerived insert() throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_insert();
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_insert();
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived insert(MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_insert(parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_insert(parameters);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived add() throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_add();
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_add();
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived add(MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_add(parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_add(parameters);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived create(MiValueInspector changeValues) throws Exception {
			return create(changeValues, McParameters.create());
		}

		/**
		 * The key refresh runs only after a successful create, because a failure leaves through
		 * the rethrow. It reads this pane's value but updates the master's control, so the shared
		 * container key follows a card created through a derived view.
		 */
		@Override
		public MiContainerExecutor.MiDerived create(MiValueInspector changeValues, MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_create(changeValues, parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_create(changeValues, parameters);
			}
			updateContainerKeyAfterCreate(getPaneValue(), this, master.getInternalControl());
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived update(MiValueInspector changeValues) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_update(changeValues);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_update(changeValues);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived update(MiValueInspector changeValues, MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_update(changeValues, parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_update(changeValues, parameters);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived delete() throws Exception {
			return delete(McParameters.parameters());
		}

		/**
		 * After a successful delete on a card pane the master's control is cleared; the
		 * has-been-read flag is not touched here.
		 */
		@Override
		public MiContainerExecutor.MiDerived delete(MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_delete(parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_delete(parameters);
			}
			if(getPaneName().getPaneType() == MePaneType.CARD) {
				master.getInternalControl().clear();
			}
			return this;
		}

		/**
		 * The MiKey and String overloads share the guard and differ only in how the action is
		 * named.
		 */
		@Override
		public MiContainerExecutor.MiDerived action(MiKey actionName) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_action(actionName);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_action(actionName);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived action(MiKey actionName, MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_action(actionName, parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_action(actionName, parameters);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived action(String actionName) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_action(actionName);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_action(actionName);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived action(String actionName, MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_action(actionName, parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_action(actionName, parameters);
			}
			return this;
		}

		/**
		 * relativeToRowIndex is handed to _move without any range check in this class.
		 */
		@Override
		public MiContainerExecutor.MiDerived move(MeMoveOperation op, int relativeToRowIndex) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_move(op, relativeToRowIndex);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_move(op, relativeToRowIndex);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived move(MeMoveOperation op, int relativeToRowIndex, MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_move(op, relativeToRowIndex, parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_move(op, relativeToRowIndex, parameters);
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived print() throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_print();
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_print();
			}
			return this;
		}

		@Override
		public MiContainerExecutor.MiDerived print(MiParameters parameters) throws Exception {
			if(master.isInternalAutoCloseOnException()) {
				try {
					_print(parameters);
				} catch (final Exception e) {
					master.close(e);
					throw e;
				}
			} else {
				_print(parameters);
			}
			return this;
		}
	}

	/**
	 * Used only by close(Exception) to report a close failure that is otherwise dropped.
	 */
	private static final MiLogger logger = McLogger.getLogger(McContainerExecutorProvider.class);

	/**
	 * Opened in open, closed when the count returns to zero, and queried for spec, access and the
	 * event logger.
	 */
	private final MiContainer container;
	/**
	 * Open state. open accepts only 0 and raises it to 1, close lowers it and releases the
	 * container at 0, and check treats 0 as closed. Since nothing else raises it, one close always
	 * releases the container.
	 */
	private int openCount;
	/**
	 * Replaced on every successful open and not cleared by close, so it remains defined after the
	 * first open; getSeeder reaches it only after check() passes.
	 */
	private MiOpt<MiContainerHatcher> internalHatcher = McOpt.none();
	/**
	 * Top container name captured once in the constructor; it names seeded nodes and appears in
	 * toString.
	 */
	private final MiContainerName internalContainerName;
	/**
	 * Starts true and is overwritten by every open; it decides whether a failing change operation
	 * closes the container.
	 */
	private boolean internalAutoCloseOnException = true;
	/**
	 * Created lazily by getSeeder and cleared by close under the same lock, so each new open
	 * starts with a fresh node and seeder.
	 */
	private volatile MiOpt<McContainerExecutorPane> internalNode = McOpt.none();
	private volatile MiOpt<MiContainerSeeder> internalSeeder = McOpt.none();

	/**
	 * Does not open the container: openCount starts at 0, so any seeding before open fails
	 * check().
	 */
	public McContainerExecutorProvider(MiContainer aContainer) {
		super(aContainer);
		container = aContainer;
		openCount = 0;
		internalContainerName = aContainer.getTopContainerName();
	}

	public MiContainerExecutor executor() {
		return this;
	}

	@Override
	protected MiContainerExecutor.MiControl getControl() {
		return this;
	}

	@Override
	protected MiContainerExecutorInternal.MiControlInternal getInternalControl() {
		return this;
	}

	/**
	 * Row executors are bound to this provider.
	 */
	@Override
	protected MiRecordExecutorInternal buildRecordExecutor(MiRecordInspector recordInspector, int rowNumber) {
		return new McRecordExecutor(this, rowNumber);
	}

	/**
	 * Rejects a second open before touching the container. The hatcher is obtained and the count
	 * raised before the chainer registration and the restore, so a name mismatch can undo the open
	 * with close(), which only acts when the count is above 0. Example: open(card) sets the count
	 * to 1, a second open throws "Container already open", and close() drops the count to 0 and
	 * closes the container, after which open succeeds again.
	 */
	private MiContainerExecutorInternal open(MiPaneName defaultPaneName, boolean autoCloseOnException, MiOpt<MiContainerChainer> parentContainerChainerOpt,
			MiOpt<MiContainerExecutorInternal.MiContainerExecutorRestoreDataInternal> restoreDataOpt) throws Exception {
		if(openCount != 0) {
			throw new McCallException("Container already open");
		}
		internalHatcher = McOpt.opt(container.open());
		setInternalPaneName(defaultPaneName);
		openCount++;
		internalAutoCloseOnException = autoCloseOnException;
		// Lets the parent chain track this provider as an open sub-container.
		if(parentContainerChainerOpt.isDefined()) {
			parentContainerChainerOpt.get().addOpenSubContainer(this);
		}
		// Copies back the state captured by getRestoreData: container value, row index map,
		// unknown-key and has-been-read flags, and value key.
		if(restoreDataOpt.isDefined()) {
			final MiContainerExecutorRestoreDataInternal restoreData = restoreDataOpt.get();
			final MiContainerName topContainerName = container.getTopContainerName();
			final MiContainerName restoreContainerName = restoreData.getContainerName();

			// check container has not changed
			if(!topContainerName.equalsTS(restoreContainerName)) {
				// The container opened above is closed again, so a later open is not rejected.
				close();
				throw new McCallException(String.format("Container name not matching: required [%s], was [%s]", topContainerName.asString(),
						restoreContainerName.asString()));
			}
			setInternalContainerValue(restoreData.getContainerValue());
			// Cleared and refilled in place, so no row index from before the restore survives.
			getCurrentRowIndexMap().clear();
			getCurrentRowIndexMap().putAll(restoreData.getCurrentRowIndexMap());
			setInternalIsUnknownKeyRead(restoreData.isUnknownKeyRead());
			setInternalHasBeenRead(restoreData.hasBeenRead());

			// Without a saved key, the container key is set from an empty record value.
			updateContainerKey(restoreData.getValueKeyOpt().isDefined() ? restoreData.getValueKeyOpt().get() : McRecordValue.recordValue());
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal open(MiPaneName defaultPaneName, boolean autoCloseOnException) throws Exception {
		return open(defaultPaneName, autoCloseOnException, McOpt.<MiContainerChainer> none(), McOpt.<MiContainerExecutorRestoreDataInternal> none());
	}

	@Override
	public MiContainerExecutorInternal open(MePaneType paneType, boolean autoCloseOnException) throws Exception {
		return open(paneType.getPaneName(), autoCloseOnException);
	}

	/**
	 * Opens with auto-close on failure and registers this provider with the given parent chainer.
	 */
	public MiContainerExecutorInternal open(MiPaneName defaultPaneName, MiContainerChainer parentContainerChainer) throws Exception {
		return open(defaultPaneName, true, McOpt.opt(parentContainerChainer), McOpt.<MiContainerExecutorRestoreDataInternal> none());
	}

	@Override
	public MiContainerExecutorInternal open(MePaneType paneType) throws Exception {
		return open(paneType.getPaneName());
	}

	@Override
	public MiContainerExecutorInternal open(MiPaneName defaultPaneName) throws Exception {
		return open(defaultPaneName, true);
	}

	/**
	 * Opens with auto-close and, when restoreDataOpt is defined, restores state. It throws
	 * McCallException and leaves the provider closed if the saved container name differs from the
	 * current top name.
	 */
	public MiContainerExecutorInternal open(MiPaneName paneName, MiOpt<MiContainerExecutorInternal.MiContainerExecutorRestoreDataInternal> restoreDataOpt)
			throws Exception {
		return open(paneName, true, McOpt.<MiContainerChainer> none(), restoreDataOpt);
	}

	/**
	 * Lowers the count and, only when it reaches zero, closes the container and drops seeder and
	 * node under the lock that getSeeder takes. Calls made while already closed do nothing, and
	 * the hatcher and pane state are kept.
	 */
	public void close() throws Exception {
		if(openCount > 0) {
			if(--openCount == 0) {
				synchronized (this) {
					container.close();
					internalSeeder = McOpt.none();
					internalNode = McOpt.none();
				}
			}
		}
	}

	/**
	 * Snapshot read back by open(paneName, restoreDataOpt). Pairing the two reopens the same
	 * container with its value, row indices, flags and key, as long as the container name still
	 * matches.
	 */
	public MiContainerExecutorInternal.MiContainerExecutorRestoreDataInternal getRestoreData() {
		return new McContainerExecutorRestoreData(getContainerName(), getInternalContainerValue(), getCurrentRowIndexMap(), getInternalHasBeenRead(),
				isUnknownKeyRead(), getValueKey());
	}

	@Override
	public MiContainerSpec specify() throws Exception {
		return container.specify();
	}

	@Override
	public MiContainerAccess access() throws Exception {
		return container.access();
	}

	@Override
	protected MiContainerEventLogger getEventLogger() {
		return container.getEventLogger();
	}

	/**
	 * Creates a new derived executor on each call; the provider must be open only when that
	 * executor seeds.
	 */
	public MiContainerExecutor.MiDerived derive(MiPaneName paneName) {
		return new McDerivedExecutor(paneName, this);
	}

	public MiContainerExecutor.MiDerived derive(MePaneType paneType) {
		return derive(paneType.getPaneName());
	}

	/**
	 * Run before any seeding; throws while no open is active.
	 */
	private void check() throws Exception {
		if(openCount == 0) {
			throw new McCallException("Container Executor invoked for closed container");
		}
	}

	/**
	 * Same double-checked creation as in the derived executor, but check() is repeated inside the
	 * lock. Example: thread A passes the first check, close() then clears the seeder, and A takes
	 * the lock; the second check throws instead of seeding a closed container.
	 */
	@Override
	protected MiContainerSeeder getSeeder() throws Exception {
		check();
		if(internalSeeder.isDefined()) {
			updateInternalNodeContent();
			return internalSeeder.get();
		} else {
			synchronized (this) {
				// Checked again under the lock that close() takes, so a closed container is not seeded.
				check();
				final MiOpt<MiContainerSeeder> seeder = internalSeeder;
				if(seeder.isNone()) {
					// The node combines the top name captured at construction with the current
					// pane name, so the pane set by open decides which pane is seeded.
					final MiContainerPaneNode node = McContainerPaneNodeBuilder.single(
							McContainerPaneName.create(internalContainerName, getPaneName()),
							getCurrentRestoreData(),
							getPreviousRestriction());
					internalNode = McOpt.opt(new McContainerExecutorPane(node));
					// internalHatcher is defined here because check() passed, and open sets the
					// hatcher before raising the count.
					internalSeeder = McOpt.opt(internalHatcher.get().seed(internalNode.get()));
				}
			}
			updateInternalNodeContent();
			return internalSeeder.get();
		}
	}

	/**
	 * Same refresh as in the derived executor, applied to this provider's own node, with the same
	 * precondition that the node exists.
	 */
	private void updateInternalNodeContent() {
		if(getPaneValueOpt_NoAutoRead().isDefined()) {
			internalNode.get().updateWith(getContainerValue());
			internalNode.get().updateRestoreData(McOpt.opt(getCurrentRestoreData()));
		} else {
			internalNode.get().updateRestoreData(McOpt.<MiContainerExecutorRestoreDataInternal> none());
		}
	}

	/** @deprecated use {@link #reread(boolean, MiParameters) reread} instead */
	@Deprecated
	public boolean read(boolean acceptUnknownKey, MiParameters parameters) throws Exception {
		return reread(acceptUnknownKey, parameters);
	}

	/**
	 * Reads with this provider as the controlling executor; the result is true unless the read
	 * left the unknown-key flag set.
	 */
	public boolean reread(boolean acceptUnknownKey, MiParameters parameters) throws Exception {
		_read(this, acceptUnknownKey, parameters);
		return !isUnknownKeyRead();
	}

	/** @deprecated use {@link #reread(boolean) reread} instead */
	@Deprecated
	public boolean read(boolean acceptUnknownKey) throws Exception {
		return reread(acceptUnknownKey);
	}

	public boolean reread(boolean acceptUnknownKey) throws Exception {
		return reread(acceptUnknownKey, McParameters.parameters());
	}

	/** @deprecated use {@link #reread(MiParameters) reread} instead */
	@Override
	@Deprecated
	public MiContainerExecutorInternal read(MiParameters parameters) throws Exception {
		return reread(parameters);
	}

	/**
	 * Passes false for acceptUnknownKey and returns this for chaining; callers who need the
	 * outcome use the boolean overloads.
	 */
	@Override
	public MiContainerExecutorInternal reread(MiParameters parameters) throws Exception {
		reread(false, parameters);
		return this;
	}

	/** @deprecated use {@link #reread() reread} instead */
	@Override
	@Deprecated
	public MiContainerExecutorInternal read() throws Exception {
		return reread();
	}

	@Override
	public MiContainerExecutorInternal reread() throws Exception {
		return reread(McParameters.parameters());
	}

	/**
	 * Delegates to the parameterised overload, so the auto-close guard is applied exactly once.
	 */
	@Override
	public MiContainerExecutorInternal insert() throws Exception {
		return insert(McParameters.create());
	}

	/**
	 * With auto-close on, a failure calls close(e), which releases the container and only logs a
	 * failing close, and then the original exception is rethrown. The caller must open again
	 * before anything can seed.
	 */
	@Override
	public MiContainerExecutorInternal insert(MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_insert(parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_insert(parameters);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal add() throws Exception {
		return add(McParameters.create());
	}

	@Override
	public MiContainerExecutorInternal add(MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_add(parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_add(parameters);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal create(MiValueInspector changeValues) throws Exception {
		return create(changeValues, McParameters.create());
	}

	@Override
	public MiContainerExecutorInternal create(MiValueInspector changeValues, MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_create(changeValues, parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_create(changeValues, parameters);
		}

		updateContainerKeyAfterCreate(getPaneValue(), this, getInternalControl()); // goal here is to get the primary key filled in and only the primary key
		return this;
	}

	@Override
	public MiContainerExecutorInternal update(MiValueInspector changeValues) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_update(changeValues);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_update(changeValues);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal update(MiValueInspector changeValues, MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_update(changeValues, parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_update(changeValues, parameters);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal delete() throws Exception {
		return delete(McParameters.parameters());
	}

	/**
	 * After a successful delete on a card pane, the control is cleared and the has-been-read flag
	 * is set to true, so the emptied card is marked as read.
	 */
	@Override
	public MiContainerExecutorInternal delete(MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_delete(parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_delete(parameters);
		}
		if(getPaneName().getPaneType() == MePaneType.CARD) {
			getInternalControl().clear();
			setInternalHasBeenRead(true);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal action(MiKey actionName) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_action(actionName);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_action(actionName);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal action(MiKey actionName, MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_action(actionName, parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_action(actionName, parameters);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal action(String actionName) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_action(actionName);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_action(actionName);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal action(String actionName, MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_action(actionName, parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_action(actionName, parameters);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal move(MeMoveOperation op, int relativeToRowIndex) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_move(op, relativeToRowIndex);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_move(op, relativeToRowIndex);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal move(MeMoveOperation op, int relativeToRowIndex, MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_move(op, relativeToRowIndex, parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_move(op, relativeToRowIndex, parameters);
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal print() throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_print();
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_print();
		}
		return this;
	}

	@Override
	public MiContainerExecutorInternal print(MiParameters parameters) throws Exception {
		if(isInternalAutoCloseOnException()) {
			try {
				_print(parameters);
			} catch (final Exception e) {
				close(e);
				throw e;
			}
		} else {
			_print(parameters);
		}
		return this;
	}

	/**
	 * Only card panes change the key, and the key field names come from the container spec. A key
	 * is applied only when the current record holds a value for every key field. Example: with key
	 * fields {id, version} and a row holding only id, copyValuesIfExist yields one value, 1
	 * differs from 2, and the key stays unchanged; with both values present, the two-value key is
	 * applied.
	 */
	private static void updateContainerKeyAfterCreate(MiPaneInspector paneInspector, McAbstractContainerExecutor executor,
			MiContainerExecutorInternal.MiControlInternal internalControl) throws Exception {
		if(paneInspector.getPaneName().isPaneType(MePaneType.CARD)) { // this is a card, update the key such that it corresponds to this pane
			final MiKeyFieldsInspector keyFieldNames = executor.specify().container().getKeyFieldNames();
			if(!keyFieldNames.isEmpty()) { // there is a key
				final MiOpt<MiRecordInspector> currentRowOpt = paneInspector.getCurrentRecordInspector();
				if(currentRowOpt.isDefined()) {
					final MiKeyValues newKeyValues = currentRowOpt.get().copyValuesIfExist(keyFieldNames).asKeyValues();
					if(newKeyValues.size() == keyFieldNames.size()) {
						internalControl.updateContainerKey(newKeyValues);
					}
				}
			} else {
				internalControl.updateContainerKey(McKeyValues.create()); // no key fields: use an empty key
			}
		}
	}

	/**
	 * Keeps a failing close from hiding the operation's exception. Any exception from close() is
	 * logged with both exceptions' class and message and then dropped, so the callers shown
	 * rethrow prevE alone.
	 */
	protected void close(Exception prevE) throws Exception {
		try {
			close();
		} catch (final Exception closeE) {
			if(logger.isErrorEnabled()) {
				logger.error("Exception '({}: {})' on close container: '{}', efter exception '({}: {})' on execution of event",
						new Object[] {closeE.getClass(), closeE.getMessage(), container.getTopContainerName(), prevE.getClass(), prevE.getMessage()});
			}
		}
	}

	/**
	 * Consulted by every change method, directly in the provider and through master in derived
	 * executors.
	 */
	protected boolean isInternalAutoCloseOnException() {
		return internalAutoCloseOnException;
	}

	/**
	 * Reports the container name, open count and auto-close flag.
	 */
	@Override
	public String toString() {
		return new StringBuilder(
				"McContainerExecutorProvider [ContainerName=").append(internalContainerName).append(", openCount=").append(
				openCount).append(", autoCloseOnException=").append(internalAutoCloseOnException).append("]").toString();
	}

}
