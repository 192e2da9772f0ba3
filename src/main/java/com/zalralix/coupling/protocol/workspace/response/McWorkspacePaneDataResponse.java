/*
 * Pairs a workspace pane id with that pane's data response, forming one entry of a workspace data
 * response's list. Both fields are set once in the constructor and only read afterwards.
 */
package com.zalralix.coupling.protocol.workspace.response;

import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.util.MiIdentifier;

public final class McWorkspacePaneDataResponse implements MiWorkspaceDataResponse.MiWorkspacePaneDataResponse {
	private static final long serialVersionUID = 1L;
	private final MiIdentifier workspacePaneId;
	private final MiPaneDataResponse paneDataResponse;

	public McWorkspacePaneDataResponse(MiIdentifier workspacePaneId, MiPaneDataResponse paneDataResponse) {
		this.workspacePaneId = workspacePaneId;
		this.paneDataResponse = paneDataResponse;
	}

	public MiIdentifier getWorkspacePaneId() {
		return workspacePaneId;
	}

	public MiPaneDataResponse getPaneDataResponse() {
		return paneDataResponse;
	}

	@Override
	public String toString() {
		// String concatenation renders a null field as "null" instead of failing, and the pane
		// data part uses that object's own toString.
		return "McWorkspacePaneDataResponse [workspacePaneId=" + workspacePaneId + ", paneDataResponse=" + paneDataResponse + "]";
	}
}
