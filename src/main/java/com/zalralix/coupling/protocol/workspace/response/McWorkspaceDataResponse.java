/*
 * Carries the pane data responses for one workspace request together with a flag saying whether
 * the request succeeded. Visitors reach it through accept, which calls visitWorkspaceDataResponse.
 */
package com.zalralix.coupling.protocol.workspace.response;

import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponseVisitor;
import com.zalralix.util.McToStringBuilder;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.MiList;

public class McWorkspaceDataResponse extends McWorkspaceResponse implements MiWorkspaceDataResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * Stored as passed in, not copied, so later changes to the caller's list show through
	 * getPaneDataResponses.
	 */
	private final MiList<MiWorkspacePaneDataResponse> paneDataResponses;
	private final boolean isRequestSuccessful;

	public McWorkspaceDataResponse(MiList<MiWorkspacePaneDataResponse> paneDataResponses, MiIdentifier requestId, boolean isRequestSuccessful) {
		super(requestId);
		this.paneDataResponses = paneDataResponses;
		this.isRequestSuccessful = isRequestSuccessful;
	}

	public MiList<MiWorkspacePaneDataResponse> getPaneDataResponses() {
		return paneDataResponses;
	}

	@Override
	public String toString() {
		McToStringBuilder sb = McToStringBuilder.classBasedBuilder(getClass()).increaseIndent();
		// Prints the count first, then the list at indentation level 1; the success flag is not
		// part of the output.
		sb.appendCountOf(paneDataResponses).append(" paneDataResponses=").appendList(paneDataResponses, 1);
		return sb.build();
	}

	@Override
	public boolean isRequestSuccessful() {
		return isRequestSuccessful;
	}

	@Override
	public void accept(MiWorkspaceResponseVisitor visitor) {
		visitor.visitWorkspaceDataResponse(this);
	}

}
