/*
 * Tests that build a two-node pane tree from a workspace request, set pane values on the nodes and
 * check the restriction, child focus key values and focused row that follow. The helpers make
 * one-field records keyed by Id, wrap them in card or table pane values, and link a root node to
 * the first child of the request tree, so the child can read its parent's pane value. Each test
 * builds its own tree, so no node state is shared between tests. The focus test runs focus
 * strategies on a node's data partition and checks which row they choose.
 */
package com.zalralix.api.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordSpec;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordData;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.data.recordvalue.internal.McRecordData;
import com.zalralix.api.pane.strategy.McFocusStrategyFactory;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.coupling.protocol.pane.McCardPaneValue;
import com.zalralix.coupling.protocol.pane.McTablePaneValue;
import com.zalralix.coupling.protocol.pane.MiTablePaneValue;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceRequestBuilder;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * How a pane node takes its restriction and focus from its parent, and how data partitions focus.
 */
class McContainerPaneNodeTest {

	/**
	 * The only field of every record in these tests, so a record's key values and its whole data
	 * are the same map.
	 */
	private static final MiKey ID = McKey.key("Id");
	private static final McRecordSpec SPEC = new McRecordSpec(Arrays.asList(ID));
	/**
	 * ORDER_CARD and ORDER_TABLE share the container Order and differ only in pane type, while
	 * LINE_TABLE belongs to another container.
	 */
	private static final MiContainerPaneName ORDER_CARD = McContainerPaneName.create(McContainerName.create("Order"), MePaneType.CARD);
	private static final MiContainerPaneName ORDER_TABLE = McContainerPaneName.create(McContainerName.create("Order"), MePaneType.TABLE);
	private static final MiContainerPaneName LINE_TABLE = McContainerPaneName.create(McContainerName.create("Line"), MePaneType.TABLE);

	/**
	 * Serves both as a row's data and as the expected key values or restriction, so equal ids give
	 * equal maps.
	 */
	private static MiDataValueMap id(final String id) {
		final MiDataValueMap values = new McDataValueMap();
		values.put(ID, McStringDataValue.createRawUnlimited(id));
		return values;
	}

	/**
	 * Rows keep the order of the ids, current row is 0 and the row count is the number of ids;
	 * table("5", "7", "9") has 9 at row 2.
	 */
	private static MiTablePaneValue table(final String... ids) {
		final MiList<MiRecordData> rows = McTypeSafe.createArrayList();
		for (final String id : ids) {
			rows.add(new McRecordData(SPEC, id(id)));
		}
		return new McTablePaneValue.McBuilder(MePaneType.TABLE.getPaneName()).setData(SPEC, rows).setCurrentRow(0).setRowCount(ids.length).build();
	}

	/**
	 * The request tree must have at least one child, or next() throws NoSuchElementException; only
	 * the first child is used.
	 */
	private static McContainerPaneNode[] nodes(final MiWorkspaceRequestTree tree) {
		final MiWorkspaceRequestTreeNode root = tree.getNode();
		final MiWorkspaceRequestTreeNode child = root.getChildNodes().iterator().next();
		// The parent gets no parent node of its own, which makes it the root that its child reads
		// from.
		final McContainerPaneNode parent = new McContainerPaneNode(root.getContent(), McOpt.<MiContainerPaneNode> none());
		return new McContainerPaneNode[] { parent, new McContainerPaneNode(child.getContent(), parent) };
	}

	@Test
	void boundChildIsRestrictedByTheParentsFocusRecord() {
		// read after read makes the line table a bound child of the order card.
		final McContainerPaneNode[] nodes = nodes(new McWorkspaceRequestBuilder().read(ORDER_CARD).read(LINE_TABLE).build());
		// While the parent has no pane value, the child has no restriction.
		assertTrue(nodes[1].getPaneRestriction().isNone());
		nodes[0].setPaneValue(new McCardPaneValue.McBuilder(MePaneType.CARD.getPaneName()).setData(SPEC, id("7")).build());
		// The parent's record Id 7 becomes a key-values restriction on the child, and the bound
		// child gets no focus key values.
		assertEquals(McOpt.<MiRestriction> opt(new McKeyValuesRestriction(id("7"))), nodes[1].getPaneRestriction());
		assertTrue(nodes[1].getChildFocusKeyValues().isNone());
	}

	@Test
	void withChildFocusesTheParentsRecord() {
		// with on the same container Order makes the child focus the parent's record instead of
		// being restricted by it.
		final McContainerPaneNode[] nodes = nodes(new McWorkspaceRequestBuilder().read(ORDER_CARD).with(ORDER_TABLE).build());
		nodes[0].setPaneValue(new McCardPaneValue.McBuilder(MePaneType.CARD.getPaneName()).setData(SPEC, id("7")).build());
		assertEquals(McOpt.opt(id("7")), nodes[1].getChildFocusKeyValues());
		nodes[1].setPaneValue(table("5", "7"));
		// After the child gets a table value, its copy still carries no pane value in its data
		// partition.
		assertTrue(nodes[1].copy().getDataPartitionValue().getPaneValue().isNone());
	}

	@Test
	void readDataRestrictsTheNodeUnlessTheParentDoes() {
		// Only the root is used: it has no parent, so only its own data can restrict it.
		final McContainerPaneNode node = nodes(new McWorkspaceRequestBuilder().mount(ORDER_TABLE).read(LINE_TABLE).build())[0];
		final MiRestriction restriction = new McKeyValuesRestriction(id("3"));
		// The table is rebuilt through its builder to carry an input restriction.
		node.setPaneValue(table("3").getBuilder().setInputRestriction(restriction).build());
		assertEquals(McOpt.opt(restriction), node.getPaneRestriction());
		node.removePaneValues();
		// Removing the pane values also drops the restriction they brought.
		assertTrue(node.getPaneRestriction().isNone());
	}

	@Test
	void focusGoesToTheRowWithTheKeyValuesElseToTheTopOfThePage() {
		final McContainerPaneNode node = nodes(new McWorkspaceRequestBuilder().mount(ORDER_TABLE).read(LINE_TABLE).build())[0];
		node.setPaneValue(table("5", "7", "9"));
		final MiDataPartitionValue data = node.getDataPartitionValue();
		// Key Id 9 matches the third of the rows 5, 7 and 9, so the focused row is index 2 and the
		// focus record is that key.
		data.applyFocusStrategies(node.getNavigationStrategy().getFocusStrategies(), McOpt.opt(id("9")));
		assertEquals(McOpt.opt(2), data.getFocusedRow());
		assertEquals(McOpt.opt(id("9")), data.getFocusRecord());
		// Starts from a fresh table value before the next lookup.
		node.setPaneValue(table("5", "7", "9"));
		node.getDataPartitionValue().applyFocusStrategies(node.getNavigationStrategy().getFocusStrategies(), McOpt.opt(id("4")));
		// Key Id 4 matches no row, so the navigation strategies leave the focus unset.
		assertTrue(node.getDataPartitionValue().getFocusedRow().isNone());
		node.getDataPartitionValue().applyFocusStrategies(
				Collections.singletonList(McFocusStrategyFactory.getInstance().createSetFocusAtTopOfPage()), McOpt.none());
		// The explicit top-of-page strategy needs no key values and focuses row 0, which also
		// marks the focus resolved.
		assertEquals(McOpt.opt(0), node.getDataPartitionValue().getFocusedRow());
		assertTrue(node.getDataPartitionValue().isFocusResolved());
	}
}
