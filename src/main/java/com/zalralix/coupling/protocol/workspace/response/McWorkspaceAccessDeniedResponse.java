/*
 * Reports that a workspace request was refused, carrying the request id and an optional workspace
 * id. Unlike the other workspace responses here, it does not extend McWorkspaceResponse and stores
 * the request id itself. accept dispatches to visitWorkspaceAccessDeniedResponse.
 */
package com.zalralix.coupling.protocol.workspace.response;

import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponseVisitor;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

public class McWorkspaceAccessDeniedResponse implements MiWorkspaceAccessDeniedResponse {

	private static final long serialVersionUID = 1L;
	private final MiIdentifier requestId;
	/**
	 * Kept exactly as the caller passed it, so an absent workspace id is represented by the MiOpt,
	 * not by null.
	 */
	private final MiOpt<MiIdentifier> workspaceIdPtr;

	public McWorkspaceAccessDeniedResponse(MiOpt<MiIdentifier> workspaceIdPtr, MiIdentifier requestId) {
		this.workspaceIdPtr = workspaceIdPtr;
		this.requestId = requestId;
	}

	public MiIdentifier getRequestId() {

		return requestId;
	}

	public MiOpt<MiIdentifier> getWorkspaceId() {

		return workspaceIdPtr;
	}

	@Override
	public void accept(MiWorkspaceResponseVisitor visitor) {
		visitor.visitWorkspaceAccessDeniedResponse(this);
	}

}
