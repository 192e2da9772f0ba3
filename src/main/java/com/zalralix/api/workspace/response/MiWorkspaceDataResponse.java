package com.zalralix.api.workspace.response;

import java.io.Serializable;

/**
 * The pane data that a workspace data request produced.
 */
public interface MiWorkspaceDataResponse extends MiWorkspaceResponse {

	boolean isRequestSuccessful();

	/**
	 * The data response of one workspace pane.
	 */
	interface MiWorkspacePaneDataResponse extends Serializable {
	}
}
