/*
 * Serves pane-level requests against a workspace request tree by mapping each tree node to a
 * container pane node, which is built lazily, and forwarding the request to the container that
 * owns that pane. Each mutating or action operation looks up the pane, tells the callback handler
 * which pane and request type are current, resolves a restriction (explicit, derived from the
 * tree, or reused from earlier data) and calls the container, then returns the node's data
 * partition. Containers are opened on first use for each container id and kept until close, which
 * closes them and destroys their API providers. Reading walks the tree depth-first: a pruning
 * expression is checked before and after each pane's read, and each child is read with its
 * parent's focus record. After a read, the pane's focus may be matched to requested child-focus
 * key values, which can take an extra read whose row is then put into the pane value.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.McAccessDeniedException;
import com.zalralix.api.McCallException;
import com.zalralix.api.McInterruptedException;
import com.zalralix.api.McNavigationFailedException;
import com.zalralix.api.callbacks.McCallbackMethod.McNotificationCallback;
import com.zalralix.api.callbacks.MiContextCallbackHandler;
import com.zalralix.api.container.McContainerPaneNode;
import com.zalralix.api.container.McContainerRestriction;
import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.McRestrictionEvaluator;
import com.zalralix.api.container.MiContainerPaneNode;
import com.zalralix.api.container.MiContainerRestriction;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.container.launcher.framework.McContainerRepository;
import com.zalralix.api.container.launcher.framework.MiContainerPersister;
import com.zalralix.api.container.launcher.framework.MiContainerPrecursor;
import com.zalralix.api.container.launcher.internal.McZalralixApiProvider;
import com.zalralix.api.container.launcher.internal.MiContainerApiProvider;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McDataValues;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap.Mode;
import com.zalralix.api.data.collection.MiDataValues;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.collection.MiRecordSpec;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.McDataPartitionValue;
import com.zalralix.api.data.panevalue.McEmptyPaneValue;
import com.zalralix.api.data.panevalue.McPaneDataValue;
import com.zalralix.api.data.panevalue.McReuseDataPartitionValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.data.panevalue.MiPaneAdmission.MiRecordValueEntry;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.data.panevalue.MiPaneInspector;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.recordvalue.McRecordCollection;
import com.zalralix.api.data.recordvalue.MiRecordCollection;
import com.zalralix.api.data.recordvalue.internal.McRecordData;
import com.zalralix.api.functions.McCommonWorkspaceFunctions;
import com.zalralix.api.messages.McApiText;
import com.zalralix.api.messages.McMsg;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.pane.MeReadType;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.report.McRunReportActionConstants;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.McQueryRestriction;
import com.zalralix.api.restrictions.McReadTypeRestriction;
import com.zalralix.api.restrictions.McTableRowKeyRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiRestrictionDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand.MiForeignKeyRecordSet;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand.MiRead;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand.MiRecord;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand.MiRecordSet;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand.MiReuseRecordSet;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand.MiSearchNavigationCommand;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand.MiWith;
import com.zalralix.api.workspace.request.strategy.MiNavigationStrategy;
import com.zalralix.coupling.McAuthenticationManager;
import com.zalralix.coupling.protocol.pane.MiTablePaneValue;
import com.zalralix.coupling.protocol.pane.MiTablePaneValue.MiBuilder;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.analysis.McExpressionAnalyzer;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.McLookupResult;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiFunctionResolver;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction.McFunctionBuilder;
import com.zalralix.expression.providedfunctions.McBaseProvidedFunction.MiEvaluationStrategy;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds state for one request tree (opened containers, built pane nodes, the create flag), so the
 * order of earlier calls affects later ones until close resets the containers and nodes.
 */
public final class McWorkspaceRequestHandler implements MiWorkspaceRequestHandler {
	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceRequestHandler.class);

	/**
	 * Tells pruneNode whether it runs before a pane is read or after it; the AFTER step is skipped
	 * for leaves and never clears the pane's data.
	 */
	private enum MeTransition {
		BEFORE, AFTER
	}

	private final MiWorkspaceRequestTree requestTree;
	/**
	 * Receives the current pane id, request type and row number before container calls, and is
	 * handed to every container precursor that getContainer creates.
	 */
	private final MiContextCallbackHandler callback;

	/**
	 * Opened containers keyed by container id, filled only by getContainer, so each container id
	 * is opened at most once until close clears the map.
	 */
	private final MiMap<MiIdentifier, MiContainerPersister> containerMap;
	// NOTE: Keep 'containers' in inverse order for closing.
	private final MiList<MiPair<MiContainerPrecursor, MiContainerApiProvider>> containers;

	/**
	 * Container pane nodes keyed by pane id, filled when getPaneNode builds the same-container
	 * subtree holding a requested pane; close empties it, so later lookups build new nodes.
	 */
	private final MiMap<MiIdentifier, McContainerPaneNode> paneNodes;
	/**
	 * One resolver shared by all pruning evaluations; pruneNode points it at the current node
	 * before each AFTER evaluation.
	 */
	private final McNodeFunctionResolver nodeFunctionResolver = new McNodeFunctionResolver();

	/**
	 * Set after a create call returns and never reset here; it makes a failed focus lookup notify
	 * the client, and it stops the found row from being merged into range-like table responses.
	 */
	private boolean isCreate = false;

	/** The response types handled like a range of rows when attempting to resolve child-focus. */
	private static final MiSet<MiPaneInspector.MeResponseType> RANGE_LIKE_RESPONSE_TYPES = McTypeSafe
			.createEnumSet(MiPaneInspector.MeResponseType.class) //
			.append(MiPaneInspector.MeResponseType.ROW_RANGE) //
			.append(MiPaneInspector.MeResponseType.ALL_ROWS);

	/**
	 * Both arguments are required; the container and pane-node collections start empty and fill as
	 * panes are touched.
	 */
	public McWorkspaceRequestHandler(final MiWorkspaceRequestTree requestTree, final MiContextCallbackHandler callback) {
		McAssert.assertNotNull(requestTree, "WorkspaceRequestHandler: Request-tree cannot be null");
		McAssert.assertNotNull(callback, "WorkspaceRequestHandler: Callback-handler cannot be null");

		this.requestTree = requestTree;
		this.callback = callback;

		containerMap = McTypeSafe.createHashMap();
		containers = McTypeSafe.createArrayList();

		paneNodes = McTypeSafe.createHashMap();
	}

	@Override
	public MiWorkspaceRequestTreeNode getRootNode() {
		// The tree's top node, where refresh starts its walk.
		return requestTree.getNode();
	}

	/**
	 * Searches the whole request tree for the pane id; an unknown id becomes a
	 * NoSuchElementException, which every operation using findPane passes on.
	 */
	public MiWorkspaceRequestTreeNode getTreeNode(final MiIdentifier paneId) throws NoSuchElementException {
		final MiOpt<MiWorkspaceRequestTreeNode> optNode = requestTree.findNode(paneId);
		if (optNode.isDefined()) {
			return optNode.get();
		} else {
			throw new NoSuchElementException("No pane with this id (" + paneId + ") in request tree: " + requestTree);
		}
	}

	/**
	 * Returns the cached pane node, or builds it: on a miss it climbs to the topmost ancestor in
	 * the same container and builds pane nodes for that whole same-container subtree, so siblings
	 * are cached as well.
	 */
	public McContainerPaneNode getPaneNode(final MiWorkspaceRequestTreeNode treeNode) {
		final MiIdentifier paneId = treeNode.getId();
		final MiOpt<McContainerPaneNode> optNode = paneNodes.getOptTS(paneId);
		if (optNode.isDefined()) {
			return optNode.get();
		} else {
			final MiIdentifier containerId = treeNode.getContent().getContainerId();

			MiWorkspaceRequestTreeNode rootNode = treeNode;
			// Walk up to the topmost tree node belonging to the same container.
			while (rootNode.getParentNode().isDefined() && rootNode.getParentNode().get().getContent().getContainerId().equalsTS(containerId)) {
				rootNode = rootNode.getParentNode().get();
			}
			// A null parent makes createPaneDataRequestNode link this root to the pane node of its
			// tree parent in another container, which may first build that container's subtree.
			createPaneDataRequestTree(rootNode, null);

			// The lookup succeeds because every node on the path from rootNode down to treeNode
			// has the same container id, and createPaneDataRequestTree follows exactly those
			// links.
			return paneNodes.getTS(paneId);
		}
	}

	/**
	 * Gives callers the persister for a pane's container, opening the container if this is the
	 * first access for its container id.
	 */
	public MiContainerPersister getContainer(final MiIdentifier paneId) throws McError, Exception {
		return getContainer(findPane(paneId));
	}

	//-- Available Operations

	@Override
	public MiDataPartitionValue getData(final MiIdentifier paneId) {
		// Sets no callback context and calls no container; it returns whatever data partition the
		// node holds, building the node first if needed.
		return findPane(paneId).getDataPartitionValue();
	}

	@Override
	public MiPaneDataValue getPaneDataValue(final MiIdentifier paneId) {
		// No-access is checked before outdated, and either one replaces the node's own pane data
		// value with a shared marker value.
		final McContainerPaneNode paneDataRequestNode = findPane(paneId);

		if (paneDataRequestNode.isNoAccess()) {
			return McPaneDataValue.NO_ACCESS;
		}

		if (paneDataRequestNode.isOutdated()) {
			return McPaneDataValue.OUTDATED;
		}

		return paneDataRequestNode.getPaneDataValue();
	}

	public void refresh() throws Exception {
		// Re-reads the whole tree from the root with no explicit restriction and no parent focus
		// record; unlike read, it sets no request type on the callback.
		readPaneTree(getRootNode(), McOpt.<MiRestriction> none(), McOpt.<MiRecordValue> none());
	}

	/**
	 * Clearing paneNodes and containerMap means any later call builds new nodes and opens new
	 * containers.
	 */
	public void close() throws Exception {
		paneNodes.clear();

		Exception exception = null;
		// containers lists the newest container first, because getContainer inserts at index 0, so
		// containers close in the reverse of their opening order.
		for (final MiPair<MiContainerPrecursor, MiContainerApiProvider> containerPair : containers) {
			try {
				containerPair.getFirst().close();
			} catch (final Exception e) {
				// Only the first close failure is kept and rethrown once every container has been
				// handled; later failures are dropped.
				if (exception == null) {
					exception = e;
				}
			} finally {
				// Runs in finally, so a provider is destroyed even when its container's close
				// throws.
				containerPair.getSecond().destroyProvider();
			}
		}
		containers.clear();
		containerMap.clear();

		if (exception != null) {
			throw exception;
		}
	}

	// Container API methods

	@Override
	public MiDataPartitionValue initialize(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction) throws Exception {
		// findPaneAndSetContext also records the pane id on the callback, as every mutating and
		// action operation does before it calls its container.
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		try {
			callback.setRequestType(MeRequestType.INITIALIZE_CARD);
			// An explicit restriction is wrapped as given; without one, initialize passes none
			// instead of deriving one from the tree as update or delete do.
			final MiOpt<MiContainerRestriction> optContainerRestriction = restriction.isDefined() ? //
					McOpt.opt(McContainerRestriction.create(restriction.get()))
					: McOpt.<MiContainerRestriction> none();
			getContainer(node).initialize(node, optContainerRestriction, McParameters.create());
		} catch (final McAccessDeniedException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Setting no access for initialize: {}", e.getMessage());
			}
			node.setNoAccess();
		}
		return node.getDataPartitionValue();
	}

	/**
	 * The row variant needs a restriction it can resolve: getRowRestriction throws McCallException
	 * when the argument, the tree and the node's earlier data all give none.
	 */
	@Override
	public MiDataPartitionValue initializeRow(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction, final int rowNumber) throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		final MiContainerRestriction rowRestriction = getRowRestriction(node, restriction, rowNumber);
		callback.setRequestType(MeRequestType.INITIALIZE_ROW);
		getContainer(node).initialize(node, McOpt.opt(rowRestriction), McParameters.create());
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue create(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction, final MiRecordValue newValues, final MiOpt<Integer> rowNumber)
			throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);

		final MiOpt<MiContainerRestriction> rowRestriction;
		// With a row number the callback learns the row and the restriction is narrowed to it;
		// without one the container gets no restriction at all.
		if (rowNumber.isDefined()) {
			final Integer rowNumberInt = rowNumber.get();

			callback.setRowNumber(rowNumberInt.intValue());

			rowRestriction = McOpt.opt(getRowRestriction(node, restriction, rowNumberInt));
		} else {
			rowRestriction = McOpt.none();
		}

		callback.setRequestType(MeRequestType.CREATE);
		getContainer(node).create(node, rowRestriction, newValues, McParameters.create());
		// Set only after the container call returns, so a create that throws does not put later
		// focus resolution into create mode.
		isCreate = true;
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue read(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction) throws Exception {
		// Unlike the other operations, read runs the tree walk, so every descendant of the pane in
		// any container is read again too, each child with its parent's focus record.
		final MiWorkspaceRequestTreeNode treeNode = getTreeNode(paneId);

		callback.setRequestType(MeRequestType.REFRESH);
		readPaneTree(treeNode, restriction, McOpt.<MiRecordValue> none());

		// The node is fetched after the walk, so the returned partition reflects the read just
		// done.
		return getPaneNode(treeNode).getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue update(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction, final MiRecordValue newValues) throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		callback.setRequestType(MeRequestType.UPDATE_CARD);
		// getRestriction falls back from the argument to the tree restriction and then to the
		// restriction the pane was last read with, and throws if none of these exists.
		getContainer(node).update(node, getRestriction(node, restriction), newValues, McParameters.create());
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue updateRow(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction, final int rowNumber, final MiRecordValue newValues) throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		// The row number is set on the callback before the request type, and both are set before
		// the restriction is resolved and the container is called.
		callback.setRowNumber(rowNumber);
		callback.setRequestType(MeRequestType.UPDATE_ROW);
		final MiContainerRestriction rowRestriction = getRowRestriction(node, restriction, rowNumber);
		getContainer(node).update(node, rowRestriction, newValues, McParameters.create());
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue move(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction, final int rowNumber, final MeMoveOperation op, final int targetRowNumber)
			throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		// Source and target rows are built on the same base restriction; moving row 2 to row 5
		// gives two McTableRowKeyRestriction values over it, numbered 2 and 5.
		final MiContainerRestriction sourceRestriction = getRowRestriction(node, restriction, rowNumber);
		final MiContainerRestriction targetRestriction = getRowRestriction(node, restriction, targetRowNumber);
		// The callback is told MOVE_ROW_AFTER, while op goes to the container unchanged.
		callback.setRequestType(MeRequestType.MOVE_ROW_AFTER);
		callback.setRowNumber(rowNumber);
		getContainer(node).move(node, op, sourceRestriction, targetRestriction, McParameters.create());
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue delete(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction) throws Exception {
		// Whole-card delete uses the pane's full restriction; deleteRow narrows it to one row
		// first.
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		callback.setRequestType(MeRequestType.DELETE_CARD);
		getContainer(node).delete(node, getRestriction(node, restriction), McParameters.create());
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue deleteRow(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction, final int rowNumber) throws Exception {
		// The row number reaches the callback before the container call, so callbacks raised
		// during the delete can see which row is affected.
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		callback.setRequestType(MeRequestType.DELETE_ROW);
		callback.setRowNumber(rowNumber);
		getContainer(node).delete(node, getRowRestriction(node, restriction, rowNumber), McParameters.create());
		return node.getDataPartitionValue();
	}

	// Action methods

	@Override
	public MiDataPartitionValue print(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction) throws Exception {
		// print, lock and unlock work the same way: resolve the pane and its full restriction, set
		// the request type, call the matching container method and return the node's data.
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		final MiContainerRestriction paneRestriction = getRestriction(node, restriction);
		callback.setRequestType(MeRequestType.PRINTTHIS);
		getContainer(node).print(node, paneRestriction, McParameters.create());
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue lock(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction) throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		final MiContainerRestriction paneRestriction = getRestriction(node, restriction);
		callback.setRequestType(MeRequestType.LOCK);
		getContainer(node).lock(node, paneRestriction, McParameters.create());
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue unlock(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction) throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		final MiContainerRestriction paneRestriction = getRestriction(node, restriction);
		callback.setRequestType(MeRequestType.UNLOCK);
		getContainer(node).unlock(node, paneRestriction, McParameters.create());
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue report(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction, final MiKey documentName, final MiKey reportName,
			final MeReportOutputType reportOutputType, final MiDataValueMap reportParameters)
			throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		final MiContainerRestriction paneRestriction = getRestriction(node, restriction);

		// The document name, report name and output type are added to parameters built from
		// reportParameters, and the report runs as the container's generic action named
		// RUNREPORT_ACTION_NAME.
		final MiDataValues augmentedReportParameters = McDataValues.createCopy(reportParameters);
		augmentedReportParameters.putTS(McRunReportActionConstants.PARAMETER_DOCUMENT_NAME, McStringDataValue.createRawUnlimited(documentName.asString()));
		augmentedReportParameters.putTS(McRunReportActionConstants.PARAMETER_REPORT_NAME, McStringDataValue.createRawUnlimited(reportName.asString()));
		augmentedReportParameters.putTS(McRunReportActionConstants.PARAMETER_REPORT_OUTPUT_TYPE, reportOutputType.getTokenString());
		callback.setRequestType(MeRequestType.RUNREPORT);
		final MiParameters containerParameters = McParameters.createCopy(augmentedReportParameters);
		getContainer(node).action(node, McRunReportActionConstants.RUNREPORT_ACTION_NAME, paneRestriction, containerParameters);

		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue action(final MiIdentifier paneId, final MiOpt<MiRestriction> restriction, final MiKey actionId, final MiParameters parameters) throws Exception {
		// The action id and parameters go to the container unchanged; only the restriction is
		// resolved here.
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		final MiContainerRestriction paneRestriction = getRestriction(node, restriction);
		callback.setRequestType(MeRequestType.ACTION);
		getContainer(node).action(node, actionId, paneRestriction, parameters);
		return node.getDataPartitionValue();
	}

	@Override
	public MiDataPartitionValue restore(final MiIdentifier paneId, final MiOpt<MiRestoreData> restoreData) throws Exception {
		final McContainerPaneNode node = findPaneAndSetContext(paneId);
		// restore sets no request type, so the callback keeps the type set by the previous
		// operation.
		getContainer(node).restore(node, restoreData, McParameters.create());
		return node.getDataPartitionValue();
	}

	// Internal Functions

	private MiContainerPersister getContainer(final MiContainerPaneNode node) throws McError, Exception {
		// Keyed by container id, so all panes of one container share one persister; the first
		// access creates a new API provider and precursor, opens the container and registers both
		// for close.
		final MiIdentifier containerId = node.getContainerId();
		final MiOpt<MiContainerPersister> existingContainer = containerMap.getOptTS(containerId);
		if (existingContainer.isDefined()) {
			return existingContainer.get();
		}

		final MiContainerName containerName = node.getContainerName();
		final MiContainerApiProvider containerApiProvider = McZalralixApiProvider.create();
		final MiContainerPrecursor containerPrecursor = McContainerRepository.createContainerPrecursor(containerName, callback, containerApiProvider);
		final MiContainerPersister container;
		try {
			// If open throws, nothing is cached, so the next call for this container id tries to
			// open it again.
			container = containerPrecursor.open();
		} catch (final Exception e) {
			// Not registered for closing yet, so the provider is destroyed here.
			containerApiProvider.destroyProvider();
			throw e;
		}

		containerMap.put(containerId, container);
		// Inserting at the front keeps the list newest-first, which close relies on to close
		// containers in reverse order.
		containers.add(0, McPair.create(containerPrecursor, containerApiProvider));
		return container;
	}

	/**
	 * Recursion stops at children in another container; their pane nodes are built later, when
	 * getPaneNode first asks for one, with this container's node as their external parent.
	 */
	private void createPaneDataRequestTree(final MiWorkspaceRequestTreeNode treeNode, final MiContainerPaneNode parent) {
		final MiContainerPaneNode node = createPaneDataRequestNode(treeNode, parent);
		for (final MiWorkspaceRequestTreeNode childNode : treeNode.getChildNodes()) {
			final MiWorkspacePaneRequestDescriptor paneDescriptor = childNode.getContent();
			final MiIdentifier containerId = paneDescriptor.getContainerId();
			// Only children with the same container id are linked as in-container children.
			if (containerId.equalsTS(node.getContainerId())) {
				createPaneDataRequestTree(childNode, node);
			}
		}
	}

	/**
	 * A parent in the same container is linked directly; a subtree root gets as parent the pane
	 * node of its tree parent, built on demand, or none at the top of the tree.
	 */
	private McContainerPaneNode createPaneDataRequestNode(final MiWorkspaceRequestTreeNode treeNode, //
			final MiContainerPaneNode parent) {

		final MiWorkspacePaneRequestDescriptor descriptor = treeNode.getContent();
		final McContainerPaneNode node;
		if (parent != null) {
			node = new McContainerPaneNode(descriptor, parent);
		} else {
			McContainerPaneNode externalParent = null;
			if (treeNode.getParentNode().isDefined()) {
				// This may build the parent container's whole subtree before this node exists.
				externalParent = getPaneNode(treeNode.getParentNode().get());
			}
			node = new McContainerPaneNode(descriptor, McOpt.opt(externalParent));
		}
		// The node is cached under its own id, which is the key that getPaneNode looks up.
		paneNodes.put(node.getId(), node);
		return node;
	}

	/**
	 * Mutating and action requests need a definite restriction, so deriveFromData is true here:
	 * when neither the caller nor the tree gives one, the restriction the pane's data was last
	 * read with is used.
	 */
	private MiContainerRestriction getRestriction(final McContainerPaneNode node, final MiOpt<MiRestriction> restriction) throws McCallException, Exception {
		final MiContainerPersister container = getContainer(node);
		final MiOpt<MiRestriction> optRestriction = getOptRestriction(container, node, restriction, true);
		if (optRestriction.isDefined()) {
			return McContainerRestriction.create(optRestriction.get());
		} else {
			// Reached when the argument, the tree and the node's stored input restriction all give
			// none.
			throw new McCallException("Could not resolve restriction for pane '" + node.getContainerPaneName() + "'");
		}
	}

	/**
	 * Order of precedence: the explicit argument, then the tree-derived restriction, then, only
	 * when deriveFromData is set, the input restriction stored in the node's data; readPane passes
	 * false, so a read never reuses the restriction of older data.
	 */
	private MiOpt<MiRestriction> getOptRestriction(final MiContainerPersister container, final McContainerPaneNode node, final MiOpt<MiRestriction> restriction,
			final boolean deriveFromData
			) throws Exception {
		if (restriction.isDefined()) {
			return restriction;
		} else {
			final MiOpt<MiRestriction> treeRestriction;
			try {
				treeRestriction = interpretNodeRestriction(container, node);
			} catch (final Exception e) {
				// Failures are logged with the pane name and rethrown unchanged.
				if (logger.isErrorEnabled()) {
					logger.error("Failed to get restriction for container pane '" + node.getContainerPaneName() + "'", e);
				}
				throw e;
			}
			if (treeRestriction.isDefined()) {
				return treeRestriction;
			} else if (deriveFromData) {
				final MiOpt<MiRestriction> inputRestriction = node.getDataPartitionValue().getInputRestriction();
				if (inputRestriction.isDefined()) {
					return inputRestriction;
				}
			}
			return McOpt.none();
		}
	}

	/**
	 * Only a node navigated with MiWith that has a parent consults the parent first; otherwise, or
	 * when the parent gives nothing, the node's inbound pane restriction is used (trimmed to key
	 * fields for MiWith nodes), and a mounted node without one is read at its first record.
	 */
	private MiOpt<MiRestriction> interpretNodeRestriction(final MiContainerPersister container, final MiContainerPaneNode node) throws Exception {
		final MiOpt<MiContainerPaneNode> parent = node.getParentNode();

		if (parent.isDefined() && node.getNavigationProperties() instanceof MiWith) {
			// Under a FILTER parent the child takes the filter's focused key values, but only when
			// they cover every key field of this node's container.
			switch (parent.get().getPaneName().getPaneType()) {
				case FILTER: {
					final MiOpt<MiRestriction> parentFocusRestriction = parent.get().getDataPartitionValue().getFocusRestriction();
					if (parentFocusRestriction.isDefined() && parentFocusRestriction.get() instanceof McKeyValuesRestriction) {
						final MiDataValueMap filterValues = ((McKeyValuesRestriction) parentFocusRestriction.get()).getKeyValues();
						// With key fields {A, B} and filter values {A=1, B=2, C=3}, the subset
						// over A and B becomes the restriction; filter values {A=1} alone give
						// nothing here.
						final MiCollection<MiKey> keyFields = McContainerKeyCache.get().getContainerKey(container);

						// NOTE: Since we are reading a restriction for a different pane, we need a strict match.
						if (filterValues.keySet().containsAll(keyFields)) {
							return McOpt.<MiRestriction> opt(new McKeyValuesRestriction(filterValues.getSubSet(keyFields, Mode.STRICT)));
						}
					}
					// When the filter's values do not qualify, the code goes on to the node's
					// inbound restriction below.
					break;
				}

				default: {
					// A FILTER child of a parent that is not a filter is restricted by the key
					// values of the parent's pane value; any other child reuses the restriction
					// the parent was last read with.
					final MiOpt<MiRestriction> parentPaneRestriction;
					if (node.getPaneName().isPaneType(MePaneType.FILTER)) {
						final MiOpt<MiPaneValue> paneValue = parent.get().getDataPartitionValue().getPaneValue();
						if (paneValue.isDefined()) {
							parentPaneRestriction = McOpt.<MiRestriction> opt(new McKeyValuesRestriction(paneValue.get().getPaneKeyValues()));
						} else {
							parentPaneRestriction = McOpt.<MiRestriction> none();
						}
					} else {
						parentPaneRestriction = parent.get().getDataPartitionValue().getInputRestriction();
					}

					// When the parent offers nothing, the node's own inbound restriction below is
					// tried.
					if (parentPaneRestriction.isDefined()) {
						return parentPaneRestriction;
					}
				}
			}
		}

		final MiOpt<MiRestriction> inboundRestriction = node.getPaneRestriction();
		if (inboundRestriction.isDefined()) {
			// Filter inbound restriction, using the container key fields
			if (node.getNavigationProperties() instanceof MiWith && inboundRestriction.get() instanceof McKeyValuesRestriction) {
				final MiDataValueMap inboundKeyValues = ((McKeyValuesRestriction) inboundRestriction.get()).getKeyValues();
				// Unlike the filter case, the key fields are not first checked to be all present;
				// the subset is taken in LOOSE mode.
				final MiCollection<MiKey> keyFields = McContainerKeyCache.get().getContainerKey(container);

				// NOTE: The inbound key-values, may contain more values than we need.
				return McOpt.<MiRestriction> opt(new McKeyValuesRestriction(inboundKeyValues.getSubSet(keyFields, Mode.LOOSE)));
			} else {
				return inboundRestriction;
			}
		} else if (node.getNavigationProperties().isMounted()) {
			// A mounted node with no inbound restriction is still read, positioned on its first
			// record; other nodes get none, and readPane then empties them unless their pane value
			// is in INIT state.
			return McOpt.<MiRestriction> opt(new McReadTypeRestriction(MeReadType.FIRST_RECORD));
		} else {
			return McOpt.none();
		}
	}

	/**
	 * Adds a row number to the pane's full restriction; a row-key restriction already for the same
	 * row is reused, so row 3 over a row-3 restriction is not nested twice, while one for another
	 * row is nested inside a new one.
	 */
	private MiContainerRestriction getRowRestriction(final McContainerPaneNode node, final MiOpt<MiRestriction> restriction, final int rowNumber)
			throws McCallException, Exception {
		final MiRestriction mainRestriction = getRestriction(node, restriction).getRestriction();
		if (mainRestriction instanceof McTableRowKeyRestriction && ((McTableRowKeyRestriction) mainRestriction).getRowNumber() == rowNumber) {
			return McContainerRestriction.create(mainRestriction);
		} else {
			return McContainerRestriction.create(new McTableRowKeyRestriction(mainRestriction, rowNumber));
		}
	}

	/**
	 * The callback pane id is set only after the lookup succeeds, so an unknown id leaves the
	 * previous pane id in place.
	 */
	private McContainerPaneNode findPaneAndSetContext(final MiIdentifier paneId) throws NoSuchElementException {
		final McContainerPaneNode node = findPane(paneId);
		callback.setPaneId(paneId);
		return node;
	}

	/**
	 * Building the pane node on a miss happens here as a side effect of the lookup.
	 */
	private McContainerPaneNode findPane(final MiIdentifier paneId) throws NoSuchElementException {
		final MiWorkspaceRequestTreeNode treeNode = getTreeNode(paneId);
		return getPaneNode(treeNode);
	}

	/**
	 * Reads a pane and then each child depth-first, going on past failures so siblings and
	 * descendants are still read; the last failure met, whether its own or a descendant's, is
	 * rethrown at the end.
	 */
	private void readPaneTree(final MiWorkspaceRequestTreeNode treeNode, final MiOpt<MiRestriction> restriction, final MiOpt<MiRecordValue> parentFocusRecord) throws Exception {
		Exception exception = null;
		boolean thisPaneFailed = false;
		// Set so that container callbacks during this pane's read are linked to it; child reads
		// overwrite it as they recurse.
		callback.setPaneId(treeNode.getId());

		try {
			// A pane pruned before its read is not read and skips the AFTER check; the AFTER check
			// can still prune a pane just read, and its children are then pruned in their BEFORE
			// step.
			if (!pruneNode(treeNode, MeTransition.BEFORE)) {
				readPane(treeNode, restriction, parentFocusRecord);
				pruneNode(treeNode, MeTransition.AFTER);
			}
		} catch (final Exception e) {
			exception = e;
			thisPaneFailed = true;
		}

		// Children are read even when this pane failed or was pruned, and each gets this pane's
		// focus record, which may be none.
		final MiOpt<MiRecordValue> focusRecord = getPaneNode(treeNode).getDataPartitionValue().getFocusRecord();

		for (final MiWorkspaceRequestTreeNode childNode : treeNode.getChildNodes()) {
			try {
				// Children never get an explicit restriction; theirs comes from the tree and from
				// this pane's focus.
				readPaneTree(childNode, McOpt.<MiRestriction> none(), focusRecord);
			} catch (final Exception e) {
				exception = e;
			}
		}

		if (exception != null) {
			// Child reads change the callback pane id, so when this pane's own read failed its id
			// is set again before the rethrow.
			if (thisPaneFailed) {
				callback.setPaneId(treeNode.getId());
			}
			throw exception;
		}
		// Cleared only when the whole subtree succeeded; when an exception leaves, the pane id
		// stays set.
		callback.setPaneId(null);
	}

	private void readPane(final MiWorkspaceRequestTreeNode treeNode, final MiOpt<MiRestriction> restriction, final MiOpt<MiRecordValue> parentFocusRecord) throws Exception {

		// Empty nodes are skipped entirely and keep their current data.
		final McContainerPaneNode node = getPaneNode(treeNode);
		if (node.isEmpty()) {
			return;
		}

		// No-access passes downward: the child of a no-access pane is emptied and marked no-access
		// without any call to its container.
		if (treeNode.getParentNode().isDefined() && getPaneNode(treeNode.getParentNode().get()).isNoAccess()) {
			node.setDataPartitionValue(McDataPartitionValue.EMPTY);
			node.setNoAccess();
			return;
		}

		final MiContainerPersister container = getContainer(node);
		// deriveFromData is false, so the read restriction comes only from the argument or the
		// tree, never from data an earlier read left.
		final MiOpt<MiRestriction> treeRestriction = getOptRestriction(container, node, restriction, false);

		final MiNavigationCommand navigationCommand = node.getNavigationCommand(treeRestriction);

		if (logger.isTraceEnabled()) {
			logger.trace("Reading data into {}:\n  restriction={}\n  navigationCommand={}", node, treeRestriction, navigationCommand);
		}

		// Short-cut, in case we have previously partially loaded, and now are setting focus to a given record.
		if (navigationCommand instanceof MiReuseRecordSet) {
			final MiNavigationCommand.MiReuseRecordSet recordSetCmd = (MiNavigationCommand.MiReuseRecordSet) navigationCommand;
			// The earlier partial data stays; only the focused record is replaced, with the
			// previous restriction, or null if there was none, recorded as input restriction.
			final MiOpt<MiRecordValue> focusedRecord = recordSetCmd.getCurrentRecord();
			node.setDataPartitionValue(new McReuseDataPartitionValue(focusedRecord, node.getPreviousRestriction().<MiRestriction> getElse(null)));
			return;
		}

		// Data already read with an equal restriction is kept, and no container call is made.
		if (!hasMatchingData(node, treeRestriction)) {
			// Without a tree restriction nothing is read and the pane is emptied.
			boolean setEmptyRecord = true;
			if (treeRestriction.isDefined()) {
				MiRestriction readRestriction = treeRestriction.get();
				boolean doPerformRead = true;
				if (navigationCommand instanceof MiRecord) {
					// Since we are not interested in a normal "read" operation, in case of a "MiRecord", the substitution must be explicit.
					final MiRecord recordNavigationCommand = (MiRecord) navigationCommand;
					final MiOpt<MiForeignKeyDescriptor> foreignKeyDescriptor = recordNavigationCommand.getForeignKeyDescriptor();
					if (foreignKeyDescriptor.isDefined()) {
						// DO not read (discarding previous data), in case we navigate with a null-reference
						if (!foreignKeyDescriptor.get().isEnabled(parentFocusRecord) || (parentFocusRecord.get().isEmpty())) {
							doPerformRead = false;
						}
					}
				} else if (navigationCommand instanceof MiRecordSet) {
					// Since we are not interested in a normal "read" operation, in case of a "MiRecordSet", the substitution must be explicit.
					final MiRecordSet recordSetNavigationCommand = (MiRecordSet) navigationCommand;
					final MiOpt<MiRestrictionDescriptor> restrictionDescriptor = recordSetNavigationCommand.getRestrictionDescriptor();
					// Copy of parent record data for evaluation of restriction.
					final MiDataValueMap parentData = parentFocusRecord.isDefined() ? parentFocusRecord.get().copyValues() : McDataValueMap.EMPTY;
					if (restrictionDescriptor.isDefined()) {
						// DO not read, in case we navigate with a null-reference
						if (!restrictionDescriptor.get().isEnabled(parentData) || (parentData.isEmpty())) {
							doPerformRead = false;
						}
					}
				} else if (navigationCommand instanceof MiForeignKeyRecordSet) {
					// For a foreign-key record set, the host container (opened on demand like any
					// other) rewrites the restriction through the named foreign key and the
					// current record, or an empty record if there is none.
					final MiForeignKeyRecordSet foreignKeyRecordSetNavigationCommand = (MiForeignKeyRecordSet) navigationCommand;
					final MiForeignKeyDescriptor foreignKeyDescriptor = foreignKeyRecordSetNavigationCommand.getForeignKeyDescriptor();
					final MiContainerPaneNode hostContainerPaneNode = McContainerPaneNodeBuilder.single(foreignKeyDescriptor.getHostContainerPaneName());

					final MiContainerPersister hostContainer = getContainer(hostContainerPaneNode);
					final MiContainerRestriction readContainerRestriction = hostContainer.restrict(hostContainerPaneNode, McContainerRestriction.create(readRestriction),
							foreignKeyDescriptor.getName(), foreignKeyRecordSetNavigationCommand.getCurrentData().getElse(McRecordValue.create()), McParameters.create());
					readRestriction = readContainerRestriction.getRestriction();
				}

				if (doPerformRead) {
					try {
						// The pane's login rules are applied before each read that actually
						// happens.
						final MiSet<MiKey> loginRules = node.getContent().getLoginRules();
						McAuthenticationManager.get().applyLoginRules(loginRules);

						// The restriction is evaluated in this node's context first, so the
						// variables in it are resolved before the container sees it.
						readRestriction = McRestrictionEvaluator.evaluateRestriction(node, readRestriction);
						// Read errors reach the caller only when it passed an explicit
						// restriction; reads driven by the tree log them and leave the pane empty.
						performRead(container, node, navigationCommand, readRestriction, restriction.isDefined());
						resolvePaneFocus(container, node, navigationCommand);
					} catch (final McInterruptedException e) {
						// An interrupted read counts as not done, so the pane ends up emptied.
						doPerformRead = false;
					}
				}

				// A MiRecord whose foreign key is disabled skips the read, which sets
				// setEmptyRecord to true and discards the pane's old data.
				setEmptyRecord = !doPerformRead;
			}

			if (setEmptyRecord) {
				node.setDataPartitionValue(McDataPartitionValue.EMPTY);
			}
		} else {
			if (logger.isTraceEnabled()) {
				logger.trace("Pane node already has matching data");
			}
		}
	}

	/**
	 * Data matches when the pane was last read with an equal restriction and either its focus is
	 * resolved or its pane value is not partial; apart from that, a pane value in INIT state
	 * always counts as matching.
	 */
	private boolean hasMatchingData(final McContainerPaneNode node, final MiOpt<MiRestriction> treeRestriction) {
		final MiDataPartitionValue paneData = node.getDataPartitionValue();
		final MiOpt<MiRestriction> paneRestriction = paneData.getInputRestriction();

		boolean match = false;
		if (paneRestriction.isDefined() && treeRestriction.isDefined() && paneRestriction.get().equalsTS(treeRestriction.get())
				&& (paneData.isFocusResolved() || !paneData.getPaneValue().get().isPartialData())) {
			match = true;
		}

		// Allow the container to control if this specific container-pane should load or not.
		if (paneData.getPaneValue().isDefined() && MePaneState.INIT == paneData.getPaneValue().get().getPaneState()) {
			match = true;
		}

		return match;
	}

	/**
	 * For a record set that names a record to update, first reads only that record into a copy of
	 * the node and puts it into the pane at its row; the full read below runs only if that gives
	 * no focused table record or fails.
	 */
	private void performRead(final MiContainerPersister container, final McContainerPaneNode node, final MiNavigationCommand navigationCommand, final MiRestriction treeRestriction,
			final boolean reportError) throws Exception {
		if (navigationCommand instanceof MiRecordSet) {
			final MiRecordSet recordSet = (MiRecordSet) navigationCommand;
			final MiOpt<MiRecordValue> recordToUpdate = recordSet.getRecordToUpdate();

			if (recordToUpdate.isDefined()) {
				final MiRecordValue recordValue = recordToUpdate.get();
				// The record is identified by its instance key if it has one, otherwise by its
				// values for the record set's key fields.
				final MiOpt<MiRecordValue> optInstanceKeyMap = McRecordValue.getInstanceKey(recordValue);
				final MiDataValueMap recordKeys;
				if (optInstanceKeyMap.isDefined()) {
					recordKeys = optInstanceKeyMap.get();
				} else {
					recordKeys = recordToUpdate.get().copyValues(recordSet.getKeyFields().getFieldNames());
				}

				// The key values become a query expression, and the restriction asks for the
				// record set's field names.
				final MiContainerRestriction currentRecordRestriction = McContainerRestriction.create(new McQueryRestriction(
						McQuery.create(McExpressionUtil.createExpressionFromKeyValueMap(recordKeys)), recordSet.getFieldNames()));

				// Reading into a copy leaves the node's own data untouched when the lookup fails
				// or finds nothing.
				final MiContainerPaneNode currentRecordRequestNode = node.copy();

				// Make sure that any exceptions does not disturb any ongoing read.
				try {
					container.read(currentRecordRequestNode, currentRecordRestriction, McParameters.create());
					final MiDataPartitionValue currentRecordData = currentRecordRequestNode.getDataPartitionValue();
					if (currentRecordData.getFocusRecord().isDefined()) {
						final MiPaneValue currentRecordValue = currentRecordData.getPaneValue().get();
						if (currentRecordValue instanceof MiTablePaneValue) {
							// The row index is 0 when the command gives none.
							final int insertionIndex = recordSet.getRecordToUpdateRowIndex().getElse(0);
							final MiOpt<MiRestriction> previousRestriction = node.getPreviousRestriction();
							final MiTablePaneValue currentRecordTablePaneValue = (MiTablePaneValue) currentRecordValue;
							final MiTablePaneValue paneValue = buildPaneValue(currentRecordTablePaneValue, insertionIndex, previousRestriction);
							node.setPaneValue(paneValue);
							// Returning here skips the full read.
							return;
						}
					}
				} catch (final Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("Failed to read current record from pane " + node.getContent().getContainerPaneName(), e);
					}
					// Ignore, and allow for the remaining read operation to continue.
				}
			}
		}

		try {
			container.read(node, McContainerRestriction.create(treeRestriction), McParameters.create());
		} catch (final McNavigationFailedException e) {
			// A navigation failure empties the pane and is rethrown only when reportError is set.
			handleReadError(e, node, reportError);
		} catch (final McAccessDeniedException e) {
			if (logger.isDebugEnabled()) {
				logger.debug("Setting no access for read: {}", e.getMessage());
			}
			handleReadError(e, node, reportError);
			// Reached only when handleReadError returns, that is when reportError is false.
			node.setNoAccess();
		}
	}

	/**
	 * The pane is emptied before any rethrow; exceptions marked showStackTrace are logged as
	 * errors with their trace, others only at debug level, and only when error logging is enabled
	 * too.
	 */
	private void handleReadError(final McCallException e, final McContainerPaneNode node, final boolean reportError) throws McCallException {
		node.setDataPartitionValue(McDataPartitionValue.EMPTY);
		if (logger.isErrorEnabled()) {
			if (e.showStackTrace()) {
				logger.error(String.format("Error reading node (%s): %s", e.getMessage(), node), e);
			} else if (logger.isDebugEnabled()) {
				logger.debug("Error reading node ({}): {}", e.getMessage(), node);
			}
		}
		// Callers pass true only for reads with an explicit restriction.
		if (reportError) {
			throw e;
		}
	}

	/**
	 * Turns a single-record table value into a CURRENT_ROW response placed at insertionIndex:
	 * index 7 sets current row and row offset to 7 with row count -1, and the input restriction
	 * becomes the previous one, or null.
	 */
	private MiTablePaneValue buildPaneValue(final MiTablePaneValue currentRecordTablePaneValue, final int insertionIndex, final MiOpt<MiRestriction> previousRestriction) {
		final MiBuilder builder = currentRecordTablePaneValue.getBuilder();
		return builder //
				.setCurrentRow(insertionIndex) //
				.setRowOffset(insertionIndex) //
				.setRowCount(-1) //
				.setRowResponse(MiPaneInspector.MeResponseType.CURRENT_ROW) //
				.setInputRestriction(previousRestriction.<MiRestriction> getElse(null)) //
				.build();
	}

	/**
	 * Runs only when the node asks for a child focus and has a pane value; a miss after a create
	 * tells the client that the new record is not shown.
	 */
	private void resolvePaneFocus(final MiContainerPersister container, final McContainerPaneNode node, final MiNavigationCommand navigationCommand) {
		final MiOpt<MiDataValues> childFocusKeyValuesPtr = node.getChildFocusKeyValues();
		if (childFocusKeyValuesPtr.isDefined()) {
			final MiDataValueMap childFocusKeyValues = childFocusKeyValuesPtr.get();
			final MiDataPartitionValue paneData = node.getDataPartitionValue();
			final MiOpt<MiPaneValue> paneValuePtr = paneData.getPaneValue();
			if (paneValuePtr.isDefined()) {
				final MiPaneValue paneValue = paneValuePtr.get();
				final boolean paneFocusResolved = resolvePaneFocusWithPaneValue(container, node, navigationCommand, childFocusKeyValues, paneValue);
				if (!paneFocusResolved && isCreate) {
					notifyClientOnRecordNotShown();
				}
			}
		}
	}

	/**
	 * Card panes compare against their single record, table values go through three attempts, and
	 * any other pane value never resolves.
	 */
	private boolean resolvePaneFocusWithPaneValue(final MiContainerPersister container, final McContainerPaneNode node, final MiNavigationCommand navigationCommand,
			final MiDataValueMap childFocusKeyValues, final MiPaneValue paneValue) {
		if (node.getPaneName().isPaneType(MePaneType.CARD)) {
			return resolvePaneFocusWithCardPaneValue(childFocusKeyValues, paneValue);
		} else if (paneValue instanceof MiTablePaneValue) {
			final MiTablePaneValue tablePaneValue = (MiTablePaneValue) paneValue;
			return resolvePaneFocusWithTablePaneValue(container, node, navigationCommand, childFocusKeyValues, tablePaneValue);
		} else {
			return false;
		}
	}

	/**
	 * Focus {ID=5} resolves for a card record {ID=5, NAME=x}; a card with no record data at index
	 * 0 never resolves.
	 */
	private boolean resolvePaneFocusWithCardPaneValue(final MiDataValueMap childFocusKeyValues, final MiPaneValue cardPaneValue) {
		if (cardPaneValue.hasRecordData(0)) {
			final MiDataValueMap cardValues = cardPaneValue.getRecord(0);
			return childFocusKeyValues.isSubSetOf(cardValues);
		}
		return false;
	}

	/**
	 * The attempts run cheapest first: the focused row, then a scan of the loaded rows, then an
	 * extra container read; any exception counts as unresolved and is only logged.
	 */
	private boolean resolvePaneFocusWithTablePaneValue(final MiContainerPersister container, final McContainerPaneNode node,
			final MiNavigationCommand navigationCommand, final MiDataValueMap childFocusKeyValues, final MiTablePaneValue tablePaneValue) {
		try {
			final MiDataPartitionValue paneData = node.getDataPartitionValue();
			if (attemptResolvePaneFocusFromFocusedRow(childFocusKeyValues, tablePaneValue, paneData)) {
				return true;
			}
			if (attemptResolvePaneFocusFromTableValues(childFocusKeyValues, tablePaneValue, paneData)) {
				return true;
			}
			return attemptResolvePaneFocusWithChildFocusRecord(container, node, navigationCommand, childFocusKeyValues, tablePaneValue);
		} catch (final Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to resolve child-focus in pane: " + node.getContent().getContainerPaneName(), e);
			}
			return false;
		}
	}

	// Attempt 1: Check if the focus record already is in the pane, with focused index/row
	private boolean attemptResolvePaneFocusFromFocusedRow(final MiDataValueMap childFocusKeyValues,
			final MiTablePaneValue tablePaneValue, final MiDataPartitionValue paneData) {
		// Only the focused row is checked, and the focused row index is left unchanged.
		final MiOpt<Integer> focusedRow = paneData.getFocusedRow();
		if (focusedRow.isDefined()) {
			final MiDataValueMap focusedRowValues = tablePaneValue.getRecord(focusedRow.get()).copyValues();
			if (childFocusKeyValues.isSubSetOf(focusedRowValues)) {
				return true;
			}
		}
		return false;
	}

	// Attempt 2: Check if the focus record already is in the returned pane
	private boolean attemptResolvePaneFocusFromTableValues(final MiDataValueMap childFocusKeyValues, final MiTablePaneValue tablePaneValue, final MiDataPartitionValue paneData) {
		// Row numbers are absolute: with offset 20 and count 10, rows 20 to 29 are checked, and
		// the first match becomes the focused row.
		final int rowOffset = tablePaneValue.getRowOffset();
		final int rowCount = tablePaneValue.getRowCount();
		for (int rowNumber = rowOffset; rowNumber < rowOffset + rowCount; rowNumber++) {
			final MiDataValueMap rowValues = tablePaneValue.getRecord(rowNumber).copyValues();
			if (childFocusKeyValues.isSubSetOf(rowValues)) {
				paneData.setFocusedRow(rowNumber);
				return true;
			}
		}
		return false;
	}

	// Attempt 3 - Otherwise read the newly inserted row (from get any new defaults) and add/replace it in the pane
	private boolean attemptResolvePaneFocusWithChildFocusRecord(final MiContainerPersister container, final McContainerPaneNode node,
			final MiNavigationCommand navigationCommand, final MiDataValueMap childFocusKeyValues, final MiTablePaneValue tablePaneValue)
			throws Exception {
		// Only read and search commands carry field names; any other command ends this attempt
		// without a read.
		final MiOpt<MiList<MiKey>> fieldNamesPtr = getFieldNamesFromNavigationCommand(navigationCommand);
		if (fieldNamesPtr.isDefined()) {
			final MiList<MiKey> fieldNames = fieldNamesPtr.get();
			final MiDataPartitionValue childFocusData = readChildFocusRecord(container, node, childFocusKeyValues, fieldNames);
			// A found record must have a focused row set by the focus strategies in
			// readChildFocusRecord.
			if (McWorkspaceRequestHandler.foundMatchingChildFocusRecord(childFocusData)) {
				// The index is computed before the pane value is replaced, from the table value as
				// it was read.
				final int insertionIndex = getChildFocusRecordInsertionIndex(navigationCommand, tablePaneValue);
				final MiRecordCollection childFocusTableData = translateChildFocusRecordToPaneRecordSpec(tablePaneValue, childFocusData);

				// Range-like responses outside of a create get the record merged into the range.
				if (!this.isCreate && RANGE_LIKE_RESPONSE_TYPES.containsTS(tablePaneValue.getResponseType())) {
					handleInsertChildFocusRowInSomeRange(node, tablePaneValue, insertionIndex, childFocusTableData);
					return true;
				}

				// Otherwise the pane is reduced to the single found record, reported as ADDED_ROW
				// at insertionIndex with row count -1.
				final MiPaneValue childFocusPaneValue = tablePaneValue.getBuilder() //
						.setRowResponse(MiPaneInspector.MeResponseType.ADDED_ROW) //
						.setData(childFocusTableData) //
						.setCurrentRow(insertionIndex) //
						.setRowOffset(insertionIndex) //
						.setRowCount(-1) //
						.build();

				//FIXME: The pane contains R records, but we show F records
				// Step 1. Remove all contained records for the table.
				node.removePaneValues();
				// Step 2. Now insert the given record, which should be done using the paneValue builder, but since that doesn't allow it, just replace it here:

				// For better or worse, the pane value is actually immutable...
				node.setPaneValue(childFocusPaneValue);
				return true;
			}
		}
		return false;
	}

	/**
	 * When the insertion index is at or past the end of the loaded range, the found record is
	 * added after the loaded records and the count grows by one: offset 10, count 5 and index 15
	 * give rows 10 to 15 with current row 15. Otherwise the pane becomes that single record as a
	 * CURRENT_ROW response at the index.
	 */
	private void handleInsertChildFocusRowInSomeRange(final McContainerPaneNode node, final MiTablePaneValue tablePaneValue, final int insertionIndex,
			final MiRecordCollection childFocusTableData) {
		final MiPaneValue childFocusPaneValue;
		if (insertionIndex >= tablePaneValue.getRowOffset() + tablePaneValue.getRowCount()) {
			// The size passed here only sets the list's starting capacity.
			final MiList<MiRecordData> updatedRecordData = McTypeSafe.createArrayList(insertionIndex - tablePaneValue.getRowOffset());
			for (final MiRecordValueEntry record : tablePaneValue.getRecordEntries()) {
				updatedRecordData.add(new McRecordData(tablePaneValue.getRecordSpec(), record.getRecord()));
			}
			updatedRecordData.add(new McRecordData(tablePaneValue.getRecordSpec(), childFocusTableData.getRecord(0).copyValues()));
			final MiRecordCollection updatedRecordCollection = new McRecordCollection(tablePaneValue.getRecordSpec(), updatedRecordData);

			int newOffset = tablePaneValue.getRowOffset();
			int newCurrentRow = insertionIndex;
			int newRowCount = tablePaneValue.getRowCount() + 1;
			// Special case to handle the empty rowRange response, must set offset, rowCount and currentRow.
			if (MiPaneInspector.MeResponseType.ROW_RANGE == tablePaneValue.getResponseType() && tablePaneValue.getRowCount() == 0) {
				// An empty ROW_RANGE at offset 4 gives offset 4, current row 5 and row count 5.
				newOffset = tablePaneValue.getRowOffset();
				newCurrentRow = newOffset + 1;
				newRowCount = newOffset + 1;
			}
			childFocusPaneValue = tablePaneValue.getBuilder() //
					.setData(updatedRecordCollection) //
					.setCurrentRow(newCurrentRow) //
					.setRowCount(newRowCount) //
					.setRowOffset(newOffset) //
					.build();
		} else {
			// When the index falls inside the loaded range, the loaded rows are replaced by the
			// single found record instead of being kept.
			childFocusPaneValue = tablePaneValue.getBuilder() //
					.setRowResponse(MiPaneInspector.MeResponseType.CURRENT_ROW) //
					.setData(childFocusTableData) //
					.setCurrentRow(insertionIndex) //
					.setRowOffset(insertionIndex) //
					.setRowCount(-1) //
					.build();
		}

		// For better or worse, the pane value is actually immutable...
		node.removePaneValues();
		node.setPaneValue(childFocusPaneValue);
	}

	/**
	 * A MiRead command may lack field names, while a search command always supplies a list.
	 */
	private MiOpt<MiList<MiKey>> getFieldNamesFromNavigationCommand(final MiNavigationCommand navigationCommand) {
		if (navigationCommand instanceof MiRead) {
			final MiRead readNavigationCommand = (MiRead) navigationCommand;
			return readNavigationCommand.getFieldNames();
		} else if (navigationCommand instanceof MiSearchNavigationCommand) {
			final MiSearchNavigationCommand searchNavigationCommand = (MiSearchNavigationCommand) navigationCommand;
			final MiList<MiKey> fieldNames = searchNavigationCommand.getFieldNames();
			return McOpt.opt(fieldNames);
		} else {
			return McOpt.none();
		}
	}

	/**
	 * A child focus record counts as found only when the focus strategies chose a row.
	 */
	private static boolean foundMatchingChildFocusRecord(final MiDataPartitionValue childFocusData) {
		return childFocusData.getFocusedRow().isDefined();
	}

	/**
	 * Reads the rows equal to the child focus key values into a copy of the node, then applies the
	 * node's focus strategies with those key values, so the copy's focused row marks the match and
	 * the node itself is untouched.
	 */
	private MiDataPartitionValue readChildFocusRecord(final MiContainerPersister container, final McContainerPaneNode node, final MiDataValueMap childFocusKeyValues,
			final MiList<MiKey> fieldNames) throws Exception {
		final MiQuery searchRestriction = McQuery.create(McExpressionUtil.createExpressionFromKeyValueMap(childFocusKeyValues));
		final MiRestriction searchQueryRestriction = new McQueryRestriction(searchRestriction, fieldNames);

		final MiContainerRestriction childFocusRestriction = McContainerRestriction.create(searchQueryRestriction);
		final MiContainerPaneNode childFocusRequestNode = node.copy();
		container.read(childFocusRequestNode, childFocusRestriction, McParameters.create());

		final MiNavigationStrategy navigationStrategy = node.getNavigationStrategy();
		final Iterable<MiFocusStrategy> focusStrategies = navigationStrategy.getFocusStrategies();

		final MiDataPartitionValue childFocusData = childFocusRequestNode.getDataPartitionValue();
		childFocusData.applyFocusStrategies(focusStrategies, McOpt.opt(childFocusKeyValues));
		return childFocusData;
	}

	/**
	 * The command's added row index is used if present; otherwise the row goes just past the
	 * loaded range, so offset 10 and count 5 give index 15.
	 */
	private int getChildFocusRecordInsertionIndex(final MiNavigationCommand navigationCommand, final MiTablePaneValue tablePaneValue) {
		if (navigationCommand instanceof MiRecordSet) {
			final MiRecordSet recordSetNavigationCommand = (MiRecordSet) navigationCommand;
			final MiOpt<Integer> addedRowIndexPtr = recordSetNavigationCommand.getAddedRowIndex();
			if (addedRowIndexPtr.isDefined()) {
				return addedRowIndexPtr.get();
			}
		}

		return tablePaneValue.getRowOffset() + tablePaneValue.getRowCount();
	}

	/**
	 * Builds a one-record collection in the table's record spec from the focused row of the extra
	 * read, so it can replace or extend the table's data.
	 */
	private MiRecordCollection translateChildFocusRecordToPaneRecordSpec(final MiTablePaneValue tablePaneValue, final MiDataPartitionValue childFocusData) {
		final int childFocusedRow = childFocusData.getFocusedRow().get();
		final MiPaneValue childPaneValue = childFocusData.getPaneValue().get();
		final MiRecordSpec recordSpec = tablePaneValue.getRecordSpec();
		final MiRecordValue childFocusRecord = childPaneValue.getRecord(childFocusedRow);
		final MiRecordCollection childFocusTableData = new McRecordCollection(recordSpec);
		childFocusTableData.insertRecordData(0, new McRecordData(recordSpec, childFocusRecord.copyValues()));
		return childFocusTableData;
	}

	/**
	 * Notification failures are logged and dropped, so focus resolution does not fail because the
	 * client could not be told.
	 */
	private void notifyClientOnRecordNotShown() {
		try {
			callback.handleCallback(new McNotificationCallback(McMsg.msg(McApiText.recordNotShown())));
		} catch (final Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("Failed to send 'record not shown' notification to client", e);
			}
		}
	}

	/**
	 * Variables in pruning expressions resolve against the node: qualified names through the
	 * qualified lookup, all others through the unqualified one.
	 */
	private MiEvaluationContext getCurrentNodeEvaluationContext(final McContainerPaneNode node) {
		MiEvaluationContext ec = McEvaluationContext.outermostContext();
		ec = ec.bindVariables(new MiVariableResolver() {

			@Override
			public MiLookupResult resolveVariable(final MiKey variableIdentifier) {
				if (McRestrictionEvaluator.isQualifiedVariable(variableIdentifier)) {
					return McLookupResult.value(McRestrictionEvaluator.resolveQualifiedVariableFromNodeContext(node, variableIdentifier));
				} else {
					return McLookupResult.value(McRestrictionEvaluator.resolveUnqualifiedVariableFromNodeContext(node, variableIdentifier));
				}
			}
		});
		return ec;
	}

	/**
	 * Returns true when the node is pruned; leaves skip the AFTER step, and empty nodes are never
	 * pruned. A node is pruned when its pruning expression partly evaluates to constant true, or
	 * when its tree parent is already pruned.
	 */
	private boolean pruneNode(final MiWorkspaceRequestTreeNode treeNode, final MeTransition step) {
		if (step == MeTransition.AFTER && treeNode.isLeaf()) {
			return false;
		}

		final McContainerPaneNode node = getPaneNode(treeNode);

		boolean prune = false;
		if (!node.isEmpty()) {
			MiEvaluationContext evaluationContext = getCurrentNodeEvaluationContext(node);

			if (step == MeTransition.AFTER) {
				// Only AFTER binds hasNoRecords and hasNoSeed, which inspect the node's pane value
				// as read; in BEFORE these functions are not bound.
				nodeFunctionResolver.setNode(node);
				evaluationContext = evaluationContext.bindFunctions(nodeFunctionResolver);
			}

			final McExpressionAnalyzer pruningExpressionAnalyzer = (new McExpressionAnalyzer(node.getContent().getPruningExpression()))
					.partiallyEvaluateWithoutErrorHandling(evaluationContext);
			prune = pruningExpressionAnalyzer.isConstantValue(McBooleanDataValue.TRUE) ||
					(treeNode.getParentNode().isDefined() && getPaneNode(treeNode.getParentNode().get()).isPruned());

			if (prune) {
				if (logger.isDebugEnabled()) {
					if (treeNode.getParentNode().isDefined() && getPaneNode(treeNode.getParentNode().get()).isPruned()) {
						logger.debug("Node {} pruned ({}) because parent node {} is pruned", node.getContent().getContainerPaneName(), step,
								getPaneNode(treeNode.getParentNode().get()).getContent().getContainerPaneName());
					} else {
						logger.debug("Node {} pruned ({}) due to expression: {}", node.getContent().getContainerPaneName(), step,
								node.getContent().getPruningExpression());
					}
				}

				// Only BEFORE clears the pane value and marks it outdated, which getPaneDataValue
				// then reports; AFTER keeps the data just read and only sets the pruned flag,
				// which prunes the children.
				if (step == MeTransition.BEFORE) {
					node.setPaneValue(McEmptyPaneValue.getInstance());
					node.setOutdated();
				}
				node.setPruned();
			}
		}

		return prune;
	}

	/**
	 * Supplies the zero-argument functions hasNoRecords and hasNoSeed to pruning expressions; each
	 * is built once, on its first lookup, and reads the node field each time it is evaluated, so
	 * it always refers to the node last passed to setNode.
	 */
	static final class McNodeFunctionResolver implements MiFunctionResolver {
		private McNodeFunctionResolver() {
		}

		/**
		 * Stays null until pruneNode's first AFTER step sets it.
		 */
		McContainerPaneNode node = null;
		private MiOpt<MiEvaluable<? extends McDataValue>> hasNoRecordsFunctionPtr = McOpt.none();
		private MiOpt<MiEvaluable<? extends McDataValue>> hasNoSeedFunctionPtr = McOpt.none();

		private void setNode(final McContainerPaneNode aNode) {
			node = aNode;
		}

		@Override
		public MiOpt<MiEvaluable<? extends McDataValue>> resolveFunction(final MiKey functionName) {
			if (functionName.equalsTS(McCommonWorkspaceFunctions.HAS_NO_RECORDS_FUNCTION_NAME)) {
				initializeHasNoRecordsFunction();
				return hasNoRecordsFunctionPtr;
			} else if (functionName.equalsTS(McCommonWorkspaceFunctions.HAS_NO_SEED_FUNCTION_NAME)) {
				initializeHasNoSeedFunction();
				return hasNoSeedFunctionPtr;
			}
			// Any other function name gives none here.
			return McOpt.none();
		}

		private void initializeHasNoRecordsFunction() {
			if (hasNoRecordsFunctionPtr.isNone()) {
				final MiEvaluationStrategy<McBooleanDataValue> evaluationStrategy = new MiEvaluationStrategy<McBooleanDataValue>() {

					@Override
					public McBooleanDataValue evaluate(final MiEvaluationContext context, final MiList<McDataValue> arguments)
							throws McEvaluatorException {
						// A pane value with row count 0 gives true; a node with no pane value
						// makes the evaluation throw.
						final MiOpt<MiPaneValue> paneValue = node.getDataPartitionValue().getPaneValue();
						if (paneValue.isDefined()) {
							return McBooleanDataValue.create(paneValue.get().getRowCount() == 0);
						} else {
							throw new McEvaluatorException("no pane value; cannot evaluate hasNoRecords");
						}
					}
				};

				final McFunctionBuilder<McBooleanDataValue> functionBuilder = McBaseProvidedFunction.functionBuilder("hasNoRecords", McBooleanDataValue.class, evaluationStrategy);
				// The argument checker rejects calls that pass any argument.
				functionBuilder.argChecker(McBaseProvidedFunction.nMandatoryArgumentsChecker("hasNoRecords", McBaseProvidedFunction.NO_ARGUMENTS));
				hasNoRecordsFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(functionBuilder.build().getFunctionEvaluable());
			}
		}

		private void initializeHasNoSeedFunction() {
			if (hasNoSeedFunctionPtr.isNone()) {
				final MiEvaluationStrategy<McBooleanDataValue> evaluationStrategy = new MiEvaluationStrategy<McBooleanDataValue>() {

					@Override
					public McBooleanDataValue evaluate(final MiEvaluationContext context, final MiList<McDataValue> arguments)
							throws McEvaluatorException {
						// True when the pane value reports itself unseeded; as with hasNoRecords,
						// a missing pane value makes the evaluation throw.
						final MiOpt<MiPaneValue> paneValue = node.getDataPartitionValue().getPaneValue();
						if (paneValue.isDefined()) {
							return McBooleanDataValue.create(paneValue.get().isUnseeded());
						} else {
							throw new McEvaluatorException("No pane value; cannot evaluate hasNoSeed");
						}
					}
				};

				final McFunctionBuilder<McBooleanDataValue> functionBuilder = McBaseProvidedFunction.functionBuilder("hasNoSeed", McBooleanDataValue.class, evaluationStrategy);
				functionBuilder.argChecker(McBaseProvidedFunction.nMandatoryArgumentsChecker("hasNoSeed", McBaseProvidedFunction.NO_ARGUMENTS));
				hasNoSeedFunctionPtr = McOpt.<MiEvaluable<? extends McDataValue>> opt(functionBuilder.build().getFunctionEvaluable());
			}
		}
	}
}
