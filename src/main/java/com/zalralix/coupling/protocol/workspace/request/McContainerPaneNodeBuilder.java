/*
 * Static factories that build a root container-pane node from a workspace request. Each call
 * creates its own McWorkspaceRequestBuilder with a new McIdentifier and reads one pane, or a card
 * pane joined with a table pane. It then builds the request tree and wraps the content of the
 * tree's root node in an McContainerPaneNode whose parent is empty. The singleTable and singleCard
 * variants only fix the pane type and delegate to single.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.container.McContainerPaneNode;
import com.zalralix.api.container.MiContainerPaneNode;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McContainerPaneNodeBuilder {

	private McContainerPaneNodeBuilder() {
	}

	/**
	 * Only the root node's content is kept; the node is created with McOpt.none() as its parent,
	 * so it is a top-level node.
	 */
	public static MiContainerPaneNode single(final MiContainerPaneName containerPaneName) {
		final McWorkspaceRequestBuilder requestBuilder = new McWorkspaceRequestBuilder(new McIdentifier());
		final MiWorkspaceRequestTree requestTree = requestBuilder.read(containerPaneName).build();
		return new McContainerPaneNode(requestTree.getNode().getContent(), McOpt.<MiContainerPaneNode> none());
	}

	/**
	 * Same as the one-argument form, except that the restore data goes to the builder's read step
	 * along with the pane name.
	 */
	public static MiContainerPaneNode single(final MiContainerPaneName containerPaneName, final MiRestoreData restoreData) {
		final McWorkspaceRequestBuilder requestBuilder = new McWorkspaceRequestBuilder(new McIdentifier());
		final MiWorkspaceRequestTree requestTree = requestBuilder.read(containerPaneName, restoreData).build();
		return new McContainerPaneNode(requestTree.getNode().getContent(), McOpt.<MiContainerPaneNode> none());
	}

	/**
	 * Also passes the previous restriction to read; an empty option is passed through as given.
	 */
	public static MiContainerPaneNode single(final MiContainerPaneName containerPaneName, final MiRestoreData restoreData, final MiOpt<MiRestriction> previousRestriction) {
		final McWorkspaceRequestBuilder requestBuilder = new McWorkspaceRequestBuilder(new McIdentifier());
		final MiWorkspaceRequestTree requestTree = requestBuilder.read(containerPaneName, restoreData, previousRestriction).build();
		return new McContainerPaneNode(requestTree.getNode().getContent(), McOpt.<MiContainerPaneNode> none());
	}

	/**
	 * Both pane names are built from the same container name and differ only in pane type. The
	 * card pane is read first and the table pane is added with with(); then, as in single, only
	 * the root node's content is wrapped.
	 */
	public static MiContainerPaneNode cardTable(final MiContainerName containerName) {
		final McWorkspaceRequestBuilder requestBuilder = new McWorkspaceRequestBuilder(new McIdentifier());
		final MiContainerPaneName cardPane = McContainerPaneName.create(containerName, MePaneType.CARD);
		final MiContainerPaneName tablePane = McContainerPaneName.create(containerName, MePaneType.TABLE);
		final MiWorkspaceRequestTree requestTree = requestBuilder.read(cardPane).with(tablePane).build();
		return new McContainerPaneNode(requestTree.getNode().getContent(), McOpt.<MiContainerPaneNode> none());
	}

	/**
	 * Shorthand for single with the container's TABLE pane; singleCard below does the same with
	 * the CARD pane.
	 */
	public static MiContainerPaneNode singleTable(final MiContainerName containerName) {
		return McContainerPaneNodeBuilder.single(McContainerPaneName.create(containerName, MePaneType.TABLE));
	}

	public static MiContainerPaneNode singleTable(final MiContainerName containerName, final MiRestoreData restoreData) {
		return McContainerPaneNodeBuilder.single(McContainerPaneName.create(containerName, MePaneType.TABLE),restoreData);
	}

	public static MiContainerPaneNode singleCard(final MiContainerName containerName) {
		return McContainerPaneNodeBuilder.single(McContainerPaneName.create(containerName, MePaneType.CARD));
	}

	public static MiContainerPaneNode singleCard(final MiContainerName containerName, final MiRestoreData restoreData) {
		return McContainerPaneNodeBuilder.single(McContainerPaneName.create(containerName, MePaneType.CARD), restoreData);
	}


	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McContainerPaneNodeBuilder: ").append(super.toString());
		return sb.toString();
	}

}
