/*
 * Abstract base for workspace requests. It adds a workspace name and a per-request identifier to
 * McRequest, and the matching constructors pass the identity and login rules up to McRequest.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.common.request.McRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

/**
 * McWorkspaceRequest
 *
 * <pre>
 *
 * Request types to use in a collection of workspace pane requests
 *
 * </pre>
 */
abstract class McWorkspaceRequest extends McRequest implements MiWorkspaceRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * Generated anew for each request instance at construction, so two requests for the same
	 * workspace still carry distinct ids.
	 */
	private final MiIdentifier id = new McIdentifier();

	/**
	 * Set once by every constructor and read back through getWorkspaceName.
	 */
	private final MiKey workspaceName;

	public McWorkspaceRequest(MiKey workspaceName) {
		this.workspaceName = workspaceName;
	}

	public McWorkspaceRequest(MiKey workspaceName, MiIdentity identity) {
		super(identity);
		this.workspaceName = workspaceName;
	}

	public McWorkspaceRequest(MiKey workspaceName, MiSet<MiKey> loginRules) {
		super(loginRules);
		this.workspaceName = workspaceName;
	}

	public McWorkspaceRequest(MiKey workspaceName, MiIdentity identity, MiSet<MiKey> loginRules) {
		super(identity, loginRules);
		this.workspaceName = workspaceName;
	}

	public MiIdentifier getId() {
		return id;
	}

	@Override
	public MiKey getWorkspaceName() {
		return workspaceName;
	}
}
