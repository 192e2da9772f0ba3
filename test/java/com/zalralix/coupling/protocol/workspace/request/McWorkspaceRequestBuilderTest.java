/*
 * Checks that McWorkspaceRequestBuilder turns a mount of a card pane followed by a with of a table
 * pane into a two-node tree. Each node must get the navigation strategy that matches how it was
 * added. The strategy helper reads that strategy from a node's first data partition, which must be
 * its primary one.
 */
package com.zalralix.coupling.protocol.workspace.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.pane.strategy.McFocusStrategyFactory;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor.MiDataPartition;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand;
import com.zalralix.api.workspace.request.strategy.MiNavigationStrategy;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.MiIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The client builds a request tree and its navigation with McWorkspaceRequestBuilder.
 */
class McWorkspaceRequestBuilderTest {

	private static final MiContainerPaneName CARD = McContainerPaneName.create(McContainerName.create("Customer"), MePaneType.CARD);
	private static final MiContainerPaneName TABLE = McContainerPaneName.create(McContainerName.create("Customer"), MePaneType.TABLE);

	private static MiNavigationStrategy strategy(final MiWorkspaceRequestTreeNode node) {
		// Only the first partition is looked at; the assertion holds only if the builder puts the
		// primary partition first.
		final MiDataPartition partition = node.getContent().getDataPartitionDescriptors().iterator().next();
		assertEquals(node.getContent().getPrimaryDataPartitionId().get(), partition.getId());
		return partition.getNavigationStrategy();
	}

	@Test
	void buildsAChainOfPanesWithTheirNavigation() {
		final MiIdentifier containerId = new McIdentifier();
		// The container id given here must reach every node; the test checks it on the child.
		final McWorkspaceRequestBuilder builder = new McWorkspaceRequestBuilder(containerId);
		final MiWorkspaceRequestTree tree = builder.mount(CARD).with(TABLE).build();

		final MiWorkspaceRequestTreeNode root = tree.getNode();
		final MiWorkspaceRequestTreeNode child = root.getChildNodes().iterator().next();
		assertEquals(CARD, root.getContent().getContainerPaneName());
		assertEquals(TABLE, child.getContent().getContainerPaneName());
		assertEquals(root, child.getParentNode().get());
		assertTrue(child.isLeaf());
		assertEquals(containerId, child.getContent().getContainerId());
		assertEquals(child, tree.findNode(child.getId()).get());
		// Iterating the tree must give the root before its child.
		assertEquals(Arrays.asList(root, child), toList(tree));

		// The root was added with mount, so when asked with true its command must be a record
		// command that is mounted.
		final MiNavigationCommand mount = strategy(root).getNavigationCommand(true);
		assertTrue(mount instanceof MiNavigationCommand.MiRecord && mount.isMounted());
		// The child was added with with, so when asked with false it gets a with command, the WITH
		// connection type and exactly one focus strategy, focus at the top of the page.
		final MiNavigationCommand with = strategy(child).getNavigationCommand(false);
		assertTrue(with instanceof MiNavigationCommand.MiWith);
		assertEquals(MeConnectionType.WITH, strategy(child).getNavigationProperties().getConnectionType());
		assertEquals(Arrays.asList(McFocusStrategyFactory.getInstance().createSetFocusAtTopOfPage()), toList(strategy(child).getFocusStrategies()));

		// Reusing the builder with read starts a new tree whose root has no children, so nothing
		// of the earlier chain carries over.
		assertTrue(builder.read(TABLE).build().getNode().isLeaf());
	}

	/**
	 * Copies any Iterable into a list in iteration order so it can be compared with assertEquals.
	 */
	private static <T> List<T> toList(final Iterable<T> items) {
		final List<T> list = new ArrayList<>();
		items.forEach(list::add);
		return list;
	}
}
