/*
 * Immutable workspace request that asks for pane data. It carries the workspace pane id, an
 * optional pane data request and the workspace request tree, and dispatches itself to a visitor.
 * The two constructors differ only in whether a request identity is handed to the superclass.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.pane.request.MiPaneDataRequest;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

public final class McWorkspaceDataRequest extends McWorkspaceRequest implements MiWorkspaceDataRequest {

	private static final long serialVersionUID = 1L;

	private final MiIdentifier workspacePaneId;
	private final MiOpt<MiPaneDataRequest> request;
	private final MiWorkspaceRequestTree requestTree;

	/**
	 * The pane request is stored wrapped in an option through McOpt.opt; the workspace name and
	 * login rules go to McWorkspaceRequest.
	 */
	public McWorkspaceDataRequest(final MiKey workspaceName, final MiIdentifier workspacePaneId, final MiPaneDataRequest request,
			final MiWorkspaceRequestTree requestTree, final MiSet<MiKey> additionalLoginRules) {
		super(workspaceName, additionalLoginRules);
		this.workspacePaneId = workspacePaneId;
		this.request = McOpt.opt(request);
		this.requestTree = requestTree;
	}

	public McWorkspaceDataRequest(final MiKey workspaceName, final MiIdentity requestId, final MiIdentifier workspacePaneId, final MiPaneDataRequest request,
			final MiWorkspaceRequestTree requestTree, final MiSet<MiKey> additionalLoginRules) {
		super(workspaceName, requestId, additionalLoginRules);
		this.workspacePaneId = workspacePaneId;
		this.request = McOpt.opt(request);
		this.requestTree = requestTree;
	}

	@Override
	public MiOpt<MiPaneDataRequest> getPaneRequest() {
		return request;
	}

	@Override
	public MiWorkspaceRequestTree getRequestTree() {
		return requestTree;
	}

	/**
	 * Double dispatch: passing this selects the visitor's overload for data requests, and any
	 * exception of type E the visitor throws propagates.
	 */
	@Override
	public <E extends Exception> void accept(final MiWorkspaceRequest.MiVisitor<E> visitor) throws E {
		visitor.visit(this);
	}

	/**
	 * The request tree is left out of the text; the pane request is printed in its option form.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Workspace Data Request<workspacePaneId = ").append(workspacePaneId);
		sb.append(" - ");
		sb.append(request).append(">");
		return sb.toString();
	}

}
