package com.zalralix.api.workspace.request;

import com.zalralix.api.pane.request.MiPaneDataRequest;
import com.zalralix.util.MiOpt;

/**
 * Reads the panes of a request tree, after running an optional pane request on them.
 */
public interface MiWorkspaceDataRequest extends MiWorkspaceRequest {

	/**
	 * None reads the tree's panes without running a pane request first.
	 */
	MiOpt<MiPaneDataRequest> getPaneRequest();

	MiWorkspaceRequestTree getRequestTree();
}
