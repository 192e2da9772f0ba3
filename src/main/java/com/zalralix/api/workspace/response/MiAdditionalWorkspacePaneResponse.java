package com.zalralix.api.workspace.response;

import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;

/**
 * The specs of panes added to an open workspace.
 */
public interface MiAdditionalWorkspacePaneResponse extends MiWorkspaceResponse {

	/**
	 * One pane spec with the id of the workspace pane it is for.
	 */
	interface MiPaneSpec extends Serializable {

		MiPaneSpecResponse getPaneSpecResponse();

		/**
		 * Ties the spec to the pane of the open workspace that it belongs to.
		 */
		MiIdentifier getWorkspacePaneId();
	}
}
