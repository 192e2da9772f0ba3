/*
 * Sends workspace data requests through a logged-in test client and checks the pane responses
 * against known sample records. Tests build a request tree, usually of one pane, and wrap a single
 * pane request or a multi-pane request with request. Results are read back through paneResponse,
 * pane, column and value, which find a pane's response by its id and pull out rows and fields.
 * Reads, creates, updates, deletes, locks, moves, initializing, focus, print, report, actions,
 * unknown panes and containers, and pruning of a tree built node by node are covered.
 */
package com.zalralix.coupling.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.launcher.framework.McContainerRepository;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.McPaneDataValue;
import com.zalralix.api.functions.McCommonWorkspaceFunctions;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.pane.request.MiPaneDataRequest;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.coupling.McCouplingService;
import com.zalralix.coupling.McTestClient;
import com.zalralix.coupling.protocol.pane.McDefaultRestoreData;
import com.zalralix.coupling.protocol.pane.MiCardPaneValue;
import com.zalralix.coupling.protocol.pane.request.McCreateRequest;
import com.zalralix.coupling.protocol.pane.request.McDeleteRequest;
import com.zalralix.coupling.protocol.pane.request.McFocusRequest;
import com.zalralix.coupling.protocol.pane.request.McInitializeRequest;
import com.zalralix.coupling.protocol.pane.request.McLockRequest;
import com.zalralix.coupling.protocol.pane.request.McMoveRequest;
import com.zalralix.coupling.protocol.pane.request.McMultiPaneDataRequest;
import com.zalralix.coupling.protocol.pane.request.McPrintRequest;
import com.zalralix.coupling.protocol.pane.request.McReadRequest;
import com.zalralix.coupling.protocol.pane.request.McReportRequest;
import com.zalralix.coupling.protocol.pane.request.McRunActionRequest;
import com.zalralix.coupling.protocol.pane.request.McUnlockRequest;
import com.zalralix.coupling.protocol.pane.request.McUpdateRequest;
import com.zalralix.coupling.protocol.pane.response.McPaneDataResponse;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceDataRequest;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceRequestBuilder;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceRequestTree;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceRequestTreeNode;
import com.zalralix.coupling.protocol.workspace.request.McWorkspacePaneRequestDescriptor.McDataPartition;
import com.zalralix.coupling.protocol.workspace.request.strategy.McNavigationCommand;
import com.zalralix.coupling.protocol.workspace.request.strategy.McNavigationStrategy;
import com.zalralix.coupling.protocol.workspace.response.McWorkspaceDataResponse;
import com.zalralix.coupling.protocol.workspace.response.McWorkspacePaneDataResponse;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.McFunctionCallExpression;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Workspace data requests with pane requests through McWindowCoupling, for a logged-in user, on
 * the sample records (stubs/sample/records). Every test leaves the records as it found them.
 */
class McWorkspaceDataRequestTest {

	private static final MiContainerPaneName CUSTOMER_CARD = McContainerPaneName.create(McContainerName.create("Customer"), MePaneType.CARD);
	private static final MiContainerPaneName ORDER_TABLE = McContainerPaneName.create(McContainerName.create("Order"), MePaneType.TABLE);

	/**
	 * JUnit creates one test instance per test by default, so each test gets a new client and
	 * coupling service and logs in afresh in login.
	 */
	private final McTestClient alice = new McTestClient(new McCouplingService(), "alice", "secret");
	private MiClientContext context;

	@BeforeEach
	void login() throws Exception {
		// Every request below runs with the context from this login.
		context = alice.loggedIn();
	}

	/** Runs the pane request on the tree in a workspace data request. */
	private McWorkspaceDataResponse request(final MiWorkspaceRequestTree tree, final MiPaneDataRequest paneRequest) throws Exception {
		// Every request targets the tree's root pane, carries the tree itself and an empty key
		// set, and gets a fresh optional identifier; assertInstanceOf both checks and casts the
		// response.
		return assertInstanceOf(McWorkspaceDataResponse.class, alice.workspaceRequest(context, McOpt.opt(new McIdentifier()),
				new McWorkspaceDataRequest(McKey.key("CustomerOrders"), tree.getNode().getId(), paneRequest, tree, McTypeSafe.<MiKey> createHashSet())));
	}

	private static McPaneDataResponse paneResponse(final MiWorkspaceDataResponse response, final MiIdentifier paneId) {
		// Scans the pane responses for the one whose workspace pane id matches paneId by equalsTS.
		for (final MiWorkspaceDataResponse.MiWorkspacePaneDataResponse paneResponse : ((McWorkspaceDataResponse)response).getPaneDataResponses()) {
			if (((McWorkspacePaneDataResponse)paneResponse).getWorkspacePaneId().equalsTS(paneId)) {
				return (McPaneDataResponse)((McWorkspacePaneDataResponse)paneResponse).getPaneDataResponse();
			}
		}
		// A pane without a response fails the test with its id instead of returning null.
		throw new AssertionError("No response for pane " + paneId);
	}

	private static MiOpt<MiPaneValue> pane(final MiWorkspaceDataResponse response, final MiIdentifier paneId) {
		// Returns on the first iteration, so only the first data partition's pane value counts; a
		// response with no partitions gives none.
		for (final MiDataPartitionResponse partition : paneResponse(response, paneId).getPaneDataValue().getDataPartitionResponses()) {
			return partition.getValue().getPaneValue();
		}
		return McOpt.none();
	}

	/** The values of the field in the rows the pane holds. */
	private static List<String> column(final MiPaneValue pane, final String field) {
		final List<String> values = new ArrayList<>();
		// Walks only the rows the pane holds, starting at its row offset; with offset 0 and count
		// 3 that is rows 0, 1 and 2.
		for (int row = pane.getRowOffset(); row < pane.getRowOffset() + pane.getRowCount(); row++) {
			values.add(pane.getRecord(row).get(McKey.key(field)).asString());
		}
		return values;
	}

	private static String value(final MiPaneValue pane, final String field) {
		// Fails if the pane has no current record, since the optional is read with get.
		return pane.getCurrentRecord().get().get(McKey.key(field)).asString();
	}

	private static MiDataValueMap values(final String... namesAndValues) {
		final MiDataValueMap values = new McDataValueMap();
		// Takes arguments in pairs, name then value, so values("CustomerNo", "1") gives one entry;
		// an odd count ends in an index error on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.put(McKey.key(namesAndValues[i]), McStringDataValue.createRawUnlimited(namesAndValues[i + 1]));
		}
		return values;
	}

	private static MiRecordValue record(final String... namesAndValues) {
		// Builds a record value from the same name and value pairs as values.
		final MiRecordValue record = McRecordValue.create();
		record.putAll(values(namesAndValues));
		return record;
	}

	private static MiRestriction key(final String field, final String value) {
		// Restricts to the records whose field holds the value, built from a single pair.
		return new McKeyValuesRestriction(values(field, value));
	}

	private static MiWorkspaceRequestTree tree(final MiContainerPaneName pane) {
		// A one-node tree reading the pane, for tests that need no parent or child.
		return new McWorkspaceRequestBuilder().read(pane).build();
	}

	@Test
	void readsTheCardAndTheChildTableFollowsItsRecord() throws Exception {
		// Two reads give a card with the order table as its child.
		final MiWorkspaceRequestTree tree = new McWorkspaceRequestBuilder().read(CUSTOMER_CARD).read(ORDER_TABLE).build();
		final MiIdentifier card = tree.getNode().getId();
		final MiIdentifier table = tree.getNode().getChildNodes().iterator().next().getId();
		final MiIdentifier requestId = new McIdentifier();

		// Only the card is requested; the child table must be filled in the same response from the
		// card's record.
		final McWorkspaceDataResponse response = request(tree, new McReadRequest(CUSTOMER_CARD, card, requestId, key("CustomerNo", "1")));

		assertTrue(response.isRequestSuccessful());
		// The card's response must name exactly this request.
		assertEquals(Set.of(requestId), paneResponse(response, card).getPaneRequestIds());
		assertEquals("Acme Ltd", value(pane(response, card).get(), "Name"));
		// Customer 1's orders, in table order.
		assertEquals(List.of("100", "101", "103"), column(pane(response, table).get(), "OrderNo"));
	}

	@Test
	void createsUpdatesAndDeletesARowOfTheTable() throws Exception {
		final MiWorkspaceRequestTree tree = tree(ORDER_TABLE);
		final MiIdentifier table = tree.getNode().getId();

		// Creates order 200 at row 0 of customer 3's orders; it must land before the existing
		// order 104 and become the current row.
		MiPaneValue orders = pane(request(tree, new McCreateRequest(ORDER_TABLE, table, new McIdentifier(),
				record("OrderNo", "200", "CustomerNo", "3", "Product", "Saw", "Quantity", "4"), McOpt.opt(key("CustomerNo", "3")), McOpt.opt(0))), table).get();
		assertEquals(List.of("200", "104"), column(orders, "OrderNo"));
		assertEquals(McOpt.opt(0), orders.getCurrentRow());

		orders = pane(request(tree, new McUpdateRequest(ORDER_TABLE, table, new McIdentifier(), key("CustomerNo", "3"), record("Quantity", "5"),
				McOpt.opt(0))), table).get();
		// The update names row 0, so only the new order's quantity changes and order 104 keeps its
		// 1.
		assertEquals(List.of("5", "1"), column(orders, "Quantity"));

		// Deleting row 1 removes order 104 and leaves only the new order.
		orders = pane(request(tree, new McDeleteRequest(ORDER_TABLE, table, new McIdentifier(), key("CustomerNo", "3"), McOpt.opt(1))), table).get();
		assertEquals(List.of("200"), column(orders, "OrderNo"));
	}

	@Test
	void createsUpdatesAndDeletesACardAndReadsItBack() throws Exception {
		final MiWorkspaceRequestTree tree = tree(CUSTOMER_CARD);
		final MiIdentifier card = tree.getNode().getId();
		// One read request object, with one id, is sent after each change to see its effect.
		final McReadRequest readBack = new McReadRequest(CUSTOMER_CARD, card, new McIdentifier(), key("CustomerNo", "9"));

		// A card create needs neither restriction nor row, so both are none.
		request(tree, new McCreateRequest(CUSTOMER_CARD, card, new McIdentifier(), record("CustomerNo", "9", "Name", "Dune Oy"), McOpt.none(), McOpt.none()));
		assertEquals("Dune Oy", value(pane(request(tree, readBack), card).get(), "Name"));

		request(tree, new McUpdateRequest(CUSTOMER_CARD, card, new McIdentifier(), key("CustomerNo", "9"), record("City", "Molde")));
		assertEquals("Molde", value(pane(request(tree, readBack), card).get(), "City"));

		// After a delete the card has no pane value, and reading the customer back must fail with
		// the container's not-found message.
		assertTrue(pane(request(tree, new McDeleteRequest(CUSTOMER_CARD, card, new McIdentifier(), key("CustomerNo", "9"))), card).isNone());
		final McCallException notFound = assertThrows(McCallException.class, () -> request(tree, readBack));
		assertTrue(notFound.getMessage().contains("No record of container Customer"), notFound.getMessage());
	}

	@Test
	void aLockedRecordIsLockedUntilItIsUnlocked() throws Exception {
		final MiWorkspaceRequestTree tree = tree(CUSTOMER_CARD);
		final MiIdentifier card = tree.getNode().getId();

		final MiCardPaneValue locked = (MiCardPaneValue)pane(request(tree, new McLockRequest(CUSTOMER_CARD, card, new McIdentifier(), key("CustomerNo", "2"))),
				card).get();
		assertTrue(locked.getLock().isDefined());
		// A second lock of the same record must fail while the first one holds.
		assertThrows(McCallException.class, () -> request(tree, new McLockRequest(CUSTOMER_CARD, card, new McIdentifier(), key("CustomerNo", "2"))));

		// Unlocking releases customer 2 again; the returned card must show no lock.
		final MiCardPaneValue unlocked = (MiCardPaneValue)pane(request(tree, new McUnlockRequest(CUSTOMER_CARD, card, new McIdentifier(),
				key("CustomerNo", "2"))), card).get();
		assertTrue(unlocked.getLock().isNone());
	}

	@Test
	void movesARowAfterAndBeforeAnother() throws Exception {
		final MiWorkspaceRequestTree tree = tree(ORDER_TABLE);
		final MiIdentifier table = tree.getNode().getId();

		// Moving row 0 after row 2 turns 100, 101, 103 into 101, 103, 100, and the current row
		// follows the moved order to row 2.
		MiPaneValue orders = pane(request(tree, new McMoveRequest(ORDER_TABLE, table, new McIdentifier(), 0, MeMoveOperation.AFTER, 2,
				key("CustomerNo", "1"))), table).get();
		assertEquals(List.of("101", "103", "100"), column(orders, "OrderNo"));
		assertEquals(McOpt.opt(2), orders.getCurrentRow());

		// Moving row 2 before row 0 puts order 100 back in front, restoring the first order.
		orders = pane(request(tree, new McMoveRequest(ORDER_TABLE, table, new McIdentifier(), 2, MeMoveOperation.BEFORE, 0, key("CustomerNo", "1"))),
				table).get();
		assertEquals(List.of("100", "101", "103"), column(orders, "OrderNo"));
	}

	@Test
	void initializesANewCardAndANewTableRowSeededByTheRestriction() throws Exception {
		final MiWorkspaceRequestTree cardTree = tree(CUSTOMER_CARD);
		// Initializing a card without a restriction gives an empty record in INIT state.
		final MiPaneValue card = pane(request(cardTree, new McInitializeRequest(CUSTOMER_CARD, cardTree.getNode().getId(), new McIdentifier())),
				cardTree.getNode().getId()).get();
		assertEquals(MePaneState.INIT, card.getPaneState());
		assertEquals("", value(card, "CustomerNo"));

		final MiWorkspaceRequestTree tableTree = tree(ORDER_TABLE);
		final MiIdentifier table = tableTree.getNode().getId();
		// The table row is initialized at row 1 under customer 1's restriction, so the
		// restriction's field is preset and the other fields stay empty.
		final MiPaneValue row = pane(request(tableTree, new McInitializeRequest(ORDER_TABLE, table, new McIdentifier(), 1, key("CustomerNo", "1"))),
				table).get();
		assertEquals(MePaneState.INIT, row.getPaneState());
		// The current row is the row the new record was put at.
		assertEquals(McOpt.opt(1), row.getCurrentRow());
		assertEquals("1", value(row, "CustomerNo"));
		assertEquals("", value(row, "OrderNo"));
	}

	@Test
	void focusOnAnotherRowRestoresThePaneAtThatRow() throws Exception {
		final MiWorkspaceRequestTree readTree = tree(ORDER_TABLE);
		// This first read supplies the pane value that the restore data are made from.
		final MiPaneValue orders = pane(request(readTree, new McReadRequest(ORDER_TABLE, readTree.getNode().getId(), new McIdentifier(),
				key("CustomerNo", "1"))), readTree.getNode().getId()).get();

		// The tree's read carries the restore data at row 2 and customer 1's restriction, and the
		// focus request below repeats the same restore data.
		final MiWorkspaceRequestTree tree = new McWorkspaceRequestBuilder().read(ORDER_TABLE, McDefaultRestoreData.create(orders, McOpt.opt(2)),
				McOpt.opt(key("CustomerNo", "1"))).build();
		final MiIdentifier table = tree.getNode().getId();
		final MiPaneValue focused = pane(request(tree, new McFocusRequest(ORDER_TABLE, table, new McIdentifier(),
				McOpt.opt(McDefaultRestoreData.create(orders, McOpt.opt(2))), 2)), table).get();

		// Row 2 of 100, 101, 103 holds order 103.
		assertEquals(McOpt.opt(2), focused.getCurrentRow());
		assertEquals("103", value(focused, "OrderNo"));
	}

	@Test
	void printReportAndActionOfAMultiPaneRequestReachTheContainer() throws Exception {
		final MiWorkspaceRequestTree tree = tree(CUSTOMER_CARD);
		final MiIdentifier card = tree.getNode().getId();
		final MiIdentifier print = new McIdentifier();
		final MiIdentifier report = new McIdentifier();
		final MiIdentifier action = new McIdentifier();
		// The repository's output list keeps growing across tests, so only entries after this
		// count are checked.
		final int before = McContainerRepository.getOutputs(McContainerName.create("Customer")).size();

		// The print, report and action requests go in one multi-pane request, all for customer 3.
		final McWorkspaceDataResponse response = request(tree, new McMultiPaneDataRequest(List.<MiPaneDataRequest> of(
				new McPrintRequest(CUSTOMER_CARD, card, print, key("CustomerNo", "3")),
				new McReportRequest(CUSTOMER_CARD, card, report, key("CustomerNo", "3"), McKey.key("Customers"), McKey.key("Address"),
						MeReportOutputType.PDF, values("Copies", "2")),
				new McRunActionRequest(CUSTOMER_CARD, card, action, McOpt.opt(key("CustomerNo", "3")), McKey.key("Mail"), McParameters.create()))));

		assertEquals(Set.of(print, report, action), paneResponse(response, card).getPaneRequestIds());
		assertEquals("Cobalt AS", value(pane(response, card).get(), "Name"));
		final List<String> outputs = McContainerRepository.getOutputs(McContainerName.create("Customer"));
		// Exactly three outputs must be added, in request order: print, then report, then action.
		assertEquals(before + 3, outputs.size());
		assertTrue(outputs.get(before).startsWith("print Customer.Card\n"), outputs.get(before));
		assertTrue(outputs.get(before + 1).contains("ReportName=Address"), outputs.get(before + 1));
		assertTrue(outputs.get(before + 1).contains("ReportOutputType=PDF"), outputs.get(before + 1));
		assertTrue(outputs.get(before + 2).startsWith("action Mail"), outputs.get(before + 2));
		// The action output must end with customer 3's record line.
		assertTrue(outputs.get(before + 2).endsWith("\n3;Cobalt AS;Trondheim;3400-0000-0000-009"), outputs.get(before + 2));
	}

	@Test
	void anUnknownPaneOrContainerFailsTheRequestWithItsError() throws Exception {
		final MiWorkspaceRequestTree tree = tree(CUSTOMER_CARD);
		// The read names a pane id that is not in the tree, which fails the whole workspace
		// request.
		final McCallException unknownPane = assertThrows(McCallException.class,
				() -> request(tree, new McReadRequest(CUSTOMER_CARD, new McIdentifier(), new McIdentifier(), key("CustomerNo", "1"))));
		assertTrue(unknownPane.getMessage().contains("Workspace data request failed"), unknownPane.getMessage());

		final MiContainerPaneName invoices = McContainerPaneName.create(McContainerName.create("Invoice"), MePaneType.TABLE);
		final MiWorkspaceRequestTree invoiceTree = tree(invoices);
		// Invoice is not a known container, and the error must name it.
		final McCallException unknownContainer = assertThrows(McCallException.class,
				() -> request(invoiceTree, new McReadRequest(invoices, invoiceTree.getNode().getId(), new McIdentifier(), key("No", "1"))));
		assertTrue(unknownContainer.getMessage().contains("Unknown container 'Invoice'"), unknownContainer.getMessage());
	}

	@Test
	void aFailingChildPaneStaysNamedOnTheCallbackAfterTheRead() throws Exception {
		final MiContainerPaneName invoices = McContainerPaneName.create(McContainerName.create("Invoice"), MePaneType.TABLE);
		// The card reads an Invoice table as its child, whose container is unknown.
		final MiWorkspaceRequestTree tree = new McWorkspaceRequestBuilder().read(CUSTOMER_CARD).read(invoices).build();
		final MiIdentifier card = tree.getNode().getId();
		final MiIdentifier invoiceTable = tree.getNode().getChildNodes().iterator().next().getId();

		final McCallException unknownContainer = assertThrows(McCallException.class,
				() -> request(tree, new McReadRequest(CUSTOMER_CARD, card, new McIdentifier(), key("CustomerNo", "1"))));
		assertTrue(unknownContainer.getMessage().contains("Unknown container 'Invoice'"), unknownContainer.getMessage());
		// After the failure, the test client's window callback must hold the id of the failing
		// child pane.
		assertEquals(McOpt.opt(invoiceTable), alice.windowCallback.getPaneId());
	}

	/** A pane that reads with its parent, with the pruning expression. */
	private static MiWorkspacePaneRequestDescriptor pane(final MiContainerPaneName pane, final MiExpression<McBooleanDataValue> pruningExpression) {
		// The same read command with the BIND connection is given as both commands of the
		// strategy; the data partition gets a fresh id and leaves both optional arguments empty.
		final MiNavigationCommand read = McNavigationCommand.read(pane, MeConnectionType.BIND).build();
		return new McWorkspaceRequestBuilder().builder(pane).setPruningExpression(pruningExpression)
				.addDataPartition(new McDataPartition(new McIdentifier(), McNavigationStrategy.create(read, read), McOpt.none(), McOpt.none())).build();
	}

	@Test
	void aParentWithoutRecordsIsPrunedByItsExpressionWithItsChild() throws Exception {
		// The order table is the root, pruned by the no-records function.
		final MiWorkspaceRequestTreeNode table = new McWorkspaceRequestTreeNode(pane(ORDER_TABLE,
				new McFunctionCallExpression<>(McBooleanDataValue.class, McCommonWorkspaceFunctions.HAS_NO_RECORDS_FUNCTION_NAME)), false, false);
		// Passing the table as parent puts this card below it, with FALSE as its pruning
		// expression; the tree built from the table then includes it.
		final MiIdentifier card = new McWorkspaceRequestTreeNode(pane(CUSTOMER_CARD, McExpressionUtil.FALSE), table, false, false).getId();
		final MiWorkspaceRequestTree tree = new McWorkspaceRequestTree(table);

		// With orders for customer 1, both panes are read: the orders and, below them, the
		// customer's card.
		final McWorkspaceDataResponse read = request(tree, new McReadRequest(ORDER_TABLE, table.getId(), new McIdentifier(), key("CustomerNo", "1")));
		assertEquals(List.of("100", "101", "103"), column(pane(read, table.getId()).get(), "OrderNo"));
		assertEquals("Acme Ltd", value(pane(read, card).get(), "Name"));

		// Customer 9 has no orders in the sample records, so the table comes back with no rows and
		// its child card is not read.
		final McWorkspaceDataResponse pruned = request(tree, new McReadRequest(ORDER_TABLE, table.getId(), new McIdentifier(), key("CustomerNo", "9")));
		assertEquals(0, pane(pruned, table.getId()).get().getRowCount());
		// The card gets the shared OUTDATED value itself, which is checked by identity.
		assertSame(McPaneDataValue.OUTDATED, paneResponse(pruned, card).getPaneDataValue());
	}
}
