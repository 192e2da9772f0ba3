/*
 * Collects workspace requests for a window, each paired with an optional workspace id, and later
 * replays them in insertion order to a MiDispatcher. Adding a request also passes its login rules
 * to the inherited addLoginRules. During dispatch, a visitor routes each request by its kind. Spec
 * requests keep the optional id, data and pane spec requests unwrap it, and monitor log requests
 * are only logged locally. A deprecated nested class pairs an optional id with a pane spec
 * request.
 */
package com.zalralix.coupling.protocol.window.request;

import com.zalralix.api.McCallException;
import com.zalralix.api.common.request.McRequest;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspaceMonitorLogRequest;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.MiWorkspaceSpecRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.McMapping;
import com.zalralix.util.tuples.MiMapping;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Implements MiWindowModelRequest
 */
public final class McWindowModelRequest extends McRequest implements MiWindowModelRequest {
	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the order of additions, which is the order dispatch follows; nothing prevents the same
	 * id from appearing more than once.
	 */
	private final MiList<MiMapping<MiOpt<MiIdentifier>, MiWorkspaceRequest>> workspaceRequests = McTypeSafe.createArrayList();

	public void addWorkspaceRequest(final MiOpt<MiIdentifier> workspaceId, final MiWorkspaceRequest request) {
		workspaceRequests.add(new McMapping<MiOpt<MiIdentifier>, MiWorkspaceRequest>(workspaceId, request));
		addLoginRules(request.getLoginRules());
	}

	@Override
	public void dispatch(final MiWindowModelRequest.MiDispatcher dispatcher) throws McCallException {
		for (final MiMapping<MiOpt<MiIdentifier>, MiWorkspaceRequest> request : workspaceRequests) {
			// The visitor is typed with McCallException, so a dispatcher failure leaves dispatch
			// at once and the remaining requests are not sent.
			request.getData().accept(new MiWorkspaceRequest.MiVisitor<McCallException>() {
				@Override
				public void visit(MiWorkspaceSpecRequest specRequest) throws McCallException {
					dispatcher.staticDataRequest(request.getKey(), specRequest.getWorkspaceName(), specRequest);
				}

				@Override
				public void visit(MiWorkspaceDataRequest dataRequest) throws McCallException {
					// Data and pane spec requests unwrap the key with get(), so callers must add
					// them with a defined workspace id; only spec requests pass the optional on
					// unchanged.
					dispatcher.dynamicValueRequest(request.getKey().get(), dataRequest);
				}

				@Override
				public void visit(MiWorkspacePaneSpecRequest paneSpecRequest) throws McCallException {
					dispatcher.workspacePaneSpecRequest(request.getKey().get(), paneSpecRequest);
				}

				// Monitor log requests are only logged and never reach the dispatcher.
				@Override
				public void visit(MiWorkspaceMonitorLogRequest monitorLogRequest) throws McCallException {
					monitorLogRequest.log();
				}
			});
		}
	}

	public MiList<MiMapping<MiOpt<MiIdentifier>, MiWorkspaceRequest>> getWorkspaceRequests() {
		return McTypeSafe.unmodifiableList(workspaceRequests);
	}

	@Override
	public String toString() {
		return "Window Model Request<" + workspaceRequests + ">";
	}

	/** Class used to keep track of an additional workspace pane
	 * Will be removed. */
	@Deprecated
	public static class McWorkspacePaneSpecRequest implements MiWindowPaneSpecRequest {
		private static final long serialVersionUID = 1L;
		MiOpt<MiIdentifier>       workspaceId;
		private final MiWorkspacePaneSpecRequest couplingRequest;

		public McWorkspacePaneSpecRequest(final MiOpt<MiIdentifier> workspaceId, final MiWorkspacePaneSpecRequest couplingRequest) {
			this.workspaceId = workspaceId;
			this.couplingRequest = couplingRequest;
		}

		@Override
		public MiIdentifier getWorkspaceId() {
			// Unwraps the stored optional with get(), so the id given to the constructor is
			// expected to be defined.
			return workspaceId.get();
		}

		@Override
		public MiWorkspacePaneSpecRequest getCouplingRequest() {
			return couplingRequest;
		}
	}

}
