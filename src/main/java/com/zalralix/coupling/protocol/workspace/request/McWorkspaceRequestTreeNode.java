package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.tree.McTreeNode;

public class McWorkspaceRequestTreeNode extends McTreeNode<MiWorkspaceRequestTreeNode, MiIdentifier, MiWorkspacePaneRequestDescriptor> implements
MiWorkspaceRequestTreeNode {
	private static final long serialVersionUID = 1L;

	private final boolean boundByParentPane;
	private final boolean actionRequestingPane;

	public McWorkspaceRequestTreeNode(MiWorkspacePaneRequestDescriptor pane, boolean boundByParentPane, boolean actionRequestingPane) {
		// The node key is the pane descriptor's id, so two descriptors with the same id get the
		// same node key.
		super(pane.getId(), pane);
		this.boundByParentPane = boundByParentPane;
		this.actionRequestingPane = actionRequestingPane;
	}

	/**
	 * The parent is passed to the superclass constructor, which links the new node to it.
	 */
	public McWorkspaceRequestTreeNode(MiWorkspacePaneRequestDescriptor pane, MiWorkspaceRequestTreeNode parent, boolean boundByParentPane, boolean actionRequestingPane) {
		super(pane.getId(), pane, parent);
		this.boundByParentPane = boundByParentPane;
		this.actionRequestingPane = actionRequestingPane;
	}

	public void addRequestTreeNode(MiWorkspaceRequestTreeNode treeNode) {
		addChildNode(treeNode);
	}

	/**
	 * Turns this node into the root of a new tree view, which includes its descendants.
	 */
	public MiWorkspaceRequestTree toTree() {
		return new McWorkspaceRequestTree(this);
	}

	/**
	 * A node in a request tree represents a bound action pane if it is bound
	 * by its parent pane and it also is the request triggered by an action.
	 *
	 * @return True if the node represents a bound action pane, otherwise false.
	 */
	public boolean isBoundActionPane() {
		// Both flags are fixed at construction; a node made by the builder has both set to false
		// and is never a bound action pane.
		if (this.boundByParentPane && this.actionRequestingPane) {
			return true;
		}
		return false;
	}
}
