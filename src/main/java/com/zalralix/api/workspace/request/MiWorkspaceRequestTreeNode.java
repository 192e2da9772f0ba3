/*
 * Places one pane descriptor in the request tree, reached upward through an optional parent and
 * downward through its child nodes.
 */
package com.zalralix.api.workspace.request;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

/**
 * One pane of a workspace request tree.
 */
public interface MiWorkspaceRequestTreeNode {

	MiIdentifier getId();

	MiWorkspacePaneRequestDescriptor getContent();

	MiOpt<MiWorkspaceRequestTreeNode> getParentNode();

	Iterable<MiWorkspaceRequestTreeNode> getChildNodes();

	boolean isLeaf();
}
