/*
 * Request tree over pane request descriptors keyed by identifier. It only passes its root node on
 * to McTree; the builder's build and the node's toTree create it this way.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.tree.McTree;

public class McWorkspaceRequestTree extends McTree<MiWorkspaceRequestTreeNode, MiIdentifier, MiWorkspacePaneRequestDescriptor> implements MiWorkspaceRequestTree {
	private static final long serialVersionUID = 1L;

	public McWorkspaceRequestTree(MiWorkspaceRequestTreeNode node) {
		super(node);
	}
}
