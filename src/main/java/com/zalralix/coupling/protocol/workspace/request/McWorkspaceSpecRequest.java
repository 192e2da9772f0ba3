/*
 * Concrete workspace request for a workspace's spec. It adds no state to the base request, only
 * visitor dispatch and a readable string form.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.MiWorkspaceSpecRequest;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;

/**
 * McWorkspaceSpecRequest
 *
 * <pre>
 *
 * Workspace Spec request type
 *
 * </pre>
 */
public final class McWorkspaceSpecRequest extends McWorkspaceRequest implements MiWorkspaceSpecRequest {

	private static final long serialVersionUID = 1L;

	public McWorkspaceSpecRequest(MiKey workspaceName) {
		super(workspaceName);
	}

	public McWorkspaceSpecRequest(MiKey workspaceName, MiIdentity id) {
		super(workspaceName, id);
	}

	/**
	 * Calls the visitor's visit overload for spec requests, so visitors can tell request types
	 * apart without casts.
	 */
	@Override
	public <E extends Exception> void accept(MiWorkspaceRequest.MiVisitor<E> visitor) throws E {
		visitor.visit(this);
	}

	/**
	 * Renders, for example, Workspace Spec Request<name>, using the key's own string form.
	 */
	@Override
	public String toString() {
		return new StringBuilder("Workspace Spec Request<").append(getWorkspaceName()).append(">").toString();
	}
}
