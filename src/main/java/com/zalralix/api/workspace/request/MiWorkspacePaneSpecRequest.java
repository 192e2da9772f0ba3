package com.zalralix.api.workspace.request;

import com.zalralix.api.pane.request.MiPaneSpecRequest;
import com.zalralix.util.MiIdentifier;

/**
 * Asks for the spec of one more pane of an open workspace.
 */
public interface MiWorkspacePaneSpecRequest extends MiWorkspaceRequest {

	MiPaneSpecRequest getPaneSpecRequest();

	/**
	 * Identifies the pane within the open workspace, apart from the request's own id.
	 */
	MiIdentifier getWorkspacePaneId();
}
