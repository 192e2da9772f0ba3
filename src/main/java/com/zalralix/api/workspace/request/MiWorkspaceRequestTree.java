package com.zalralix.api.workspace.request;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * The panes of a workspace request as a tree; iterating gives every node.
 */
public interface MiWorkspaceRequestTree extends Iterable<MiWorkspaceRequestTreeNode>, Serializable {

	/**
	 * @return the root node
	 */
	MiWorkspaceRequestTreeNode getNode();

	/**
	 * None when no node of this tree has that pane id.
	 */
	MiOpt<MiWorkspaceRequestTreeNode> findNode(MiIdentifier paneId);
}
