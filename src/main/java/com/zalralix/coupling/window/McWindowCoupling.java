/*
 * Turns one window model request into a window coupling response by letting the request dispatch
 * itself to an inner dispatcher, which sends each kind of sub-request to a workspace API built on
 * the shared context callback. Static workspace spec responses are added with no workspace id,
 * data responses under the given workspace id, and added pane spec responses with that id wrapped
 * as an option. Before data and pane spec work, the callback is given the current workspace id and
 * request id, so the callback object is state shared by every call on this instance.
 */
package com.zalralix.coupling.window;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiCouplingBackend;
import com.zalralix.api.callbacks.MiContextCallbackHandler;
import com.zalralix.api.workspace.MiWorkspaceApi;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceSpecRequest;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.McWindowCouplingResponse;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.coupling.workspace.McWorkspaceApi;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

public class McWindowCoupling implements MiWindowCoupling {

	private final MiContextCallbackHandler contextCallback;
	private final MiWorkspaceApi workspaceApi;

	public McWindowCoupling(final MiContextCallbackHandler contextCallback) {
		this.contextCallback = contextCallback;
		// The workspace API is built on the same callback object that the dispatcher updates with
		// setWorkspaceId, so both work through one handler.
		this.workspaceApi = new McWorkspaceApi(this.contextCallback);
	}

	@Override
	public MiWindowCouplingResponse doWindowRequest(final MiWindowModelRequest windowRequest, final MiCouplingBackend couplingBackend)
			throws McCallException {
		// The response starts empty; the dispatcher holds it and each handler method adds to it,
		// so results reach the caller only through the object returned below.
		final McWindowCouplingResponse windowResponse = new McWindowCouplingResponse();
		windowRequest.dispatch(new McWindowRequestDispatcher(windowResponse, couplingBackend));
		return windowResponse;
	}

	/**
	 * Non-static so it can reach the outer workspaceApi and contextCallback; one instance is made
	 * per doWindowRequest call and carries that call's response and backend.
	 */
	private final class McWindowRequestDispatcher implements MiWindowModelRequest.MiDispatcher {
		private final McWindowCouplingResponse windowResponse;
		private final MiCouplingBackend couplingBackend;

		McWindowRequestDispatcher(final McWindowCouplingResponse windowResponse, final MiCouplingBackend couplingBackend) {
			this.windowResponse = windowResponse;
			this.couplingBackend = couplingBackend;
		}

		@Override
		public void staticDataRequest(final MiOpt<MiIdentifier> replaceWorkspaceId, final MiKey workspaceName, final MiWorkspaceSpecRequest request)
				throws McCallException {
			// replaceWorkspaceId is passed through so the spec or access-denied response can carry
			// it.
			final MiWorkspaceResponse wsResponse = McWindowCoupling.this.workspaceApi.doStaticDataRequest(request.getWorkspaceName(), replaceWorkspaceId, request);
			// Static spec responses are stored with an empty workspace id, unlike added pane
			// responses below.
			this.windowResponse.addWorkspaceResponse(McOpt.none(), wsResponse);
		}

		@Override
		public void dynamicValueRequest(final MiIdentifier workspaceId, final MiWorkspaceDataRequest request) throws McCallException {
			// The backend is checked before the callback is touched, so an unsupported backend
			// throws a not-supported error with no callback change and nothing added to the
			// response.
			if (this.couplingBackend.supportsDataRequests()) {
				// Must run before handleDataRequest, whose data action is built on this same
				// callback.
				McWindowCoupling.this.contextCallback.setWorkspaceId(workspaceId, request.getId());
				final MiWorkspaceDataResponse wsResponse = McWindowCoupling.this.workspaceApi.handleDataRequest(request);
				this.windowResponse.addWorkspaceDataResponse(workspaceId, wsResponse);
			} else {
				throw McError.createNotSupported("Coupling back-end doesn't support data requests");
			}
		}

		@Override
		public void workspacePaneSpecRequest(final MiIdentifier workspaceId, final MiWorkspacePaneSpecRequest request) throws McCallException {
			// Unlike data requests, no backend support check is made here; the backend is handed
			// on to the workspace API instead.
			McWindowCoupling.this.contextCallback.setWorkspaceId(workspaceId, request.getId());
			final MiAdditionalWorkspacePaneResponse additionalWorkspacePaneSpecResponse = McWindowCoupling.this.workspaceApi
					.doWorkspacePaneSpecRequest(request, this.couplingBackend);
			// The workspace id is wrapped as an option so the response records which workspace the
			// added pane belongs to.
			this.windowResponse.addWorkspaceResponse(McOpt.opt(workspaceId), additionalWorkspacePaneSpecResponse);
		}
	}
}
