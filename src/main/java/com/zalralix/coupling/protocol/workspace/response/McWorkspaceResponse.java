/*
 * Package-private base that stores the request id shared by several workspace responses;
 * getRequestId is final so subclasses cannot change how the id is reported.
 */
package com.zalralix.coupling.protocol.workspace.response;

import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.util.MiIdentifier;

abstract class McWorkspaceResponse implements MiWorkspaceResponse {

	private static final long serialVersionUID = 1L;
	private final MiIdentifier requestId;

	public McWorkspaceResponse(MiIdentifier requestId) {
		this.requestId = requestId;
	}

	public final MiIdentifier getRequestId() {
		return requestId;
	}

}
