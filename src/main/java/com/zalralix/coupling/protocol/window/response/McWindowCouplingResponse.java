/*
 * Accumulates the server's workspace responses, each paired with an optional workspace id, and
 * replays them in insertion order to a MiDispatcher. A visitor routes each response by its kind.
 * Data and additional pane responses need a defined id, while spec and access denied responses
 * ignore it. A success flag starts true and is updated only by addWorkspaceDataResponse.
 */
package com.zalralix.coupling.protocol.window.response;

import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponseVisitor;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Implements MiWindowCouplingResponse
 */
public final class McWindowCouplingResponse implements MiWindowCouplingResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the flag of the last data response added through addWorkspaceDataResponse, not a
	 * combination of them. Adding a failed response and then a successful one leaves true. The
	 * flag stays true if no response is added that way.
	 */
	private boolean isRequestSuccessful = true;

	private static final class WorkspaceResponsePair implements MiWorkspaceResponsePair {
		private static final long serialVersionUID = 1L;
		private final MiOpt<MiIdentifier> id;
		private final MiWorkspaceResponse response;

		WorkspaceResponsePair(final MiOpt<MiIdentifier> id, final MiWorkspaceResponse response) {
			this.id = id;
			this.response = response;
		}

		@Override
		public MiOpt<MiIdentifier> getWorkspaceId() {
			return id;
		}

		@Override
		public MiWorkspaceResponse getWorkspaceResponse() {
			return response;
		}
	}

	private final MiList<MiWorkspaceResponsePair> workspaceResponses = McTypeSafe.createArrayList();

	/**
	 * Does not change the success flag, even when the response is a data response;
	 * addWorkspaceDataResponse is the path that records it.
	 */
	public void addWorkspaceResponse(final MiOpt<MiIdentifier> workspaceId, final MiWorkspaceResponse workspaceResponse) {
		workspaceResponses.add(new WorkspaceResponsePair(workspaceId, workspaceResponse));
	}

	@Override
	public Iterable<MiWorkspaceResponsePair> getWorkspaceResponses() {
		// Returns the backing list itself rather than a copy, so additions made before iteration
		// starts are seen by the caller.
		return workspaceResponses;
	}

	@Override
	public void dispatch(final MiDispatcher dispatcher) {
		for (final MiWorkspaceResponsePair pair : workspaceResponses) {
			final MiOpt<MiIdentifier> id = pair.getWorkspaceId();
			final MiWorkspaceResponse response = pair.getWorkspaceResponse();
			response.accept(new MiWorkspaceResponseVisitor() {
				@Override
				public void visitWorkspaceSpecResponse(MiWorkspaceSpecResponse response) {
					dispatcher.specResponse(response);
				}

				@Override
				public void visitWorkspaceDataResponse(MiWorkspaceDataResponse response) {
					// addWorkspaceResponse accepts an absent id for any response kind, so pairing
					// a data response with an absent id is only checked here, at dispatch time,
					// before get() unwraps it.
					McAssert.assertDefined(id, "Identifier must be defined for workspace data response.");
					dispatcher.dataResponse(id.get(), response);
				}

				@Override
				public void visitWorkspaceAccessDeniedResponse(MiWorkspaceAccessDeniedResponse response) {
					dispatcher.accessDeniedResponse(response);
				}

				@Override
				public void visitAdditionalWorkspacePaneResponse(MiAdditionalWorkspacePaneResponse response) {
					McAssert.assertDefined(id, "Identifier must be defined for additional workspace pane response.");
					dispatcher.additionalPaneResponse(id.get(), response);
				}
			});
		}
	}

	public void addWorkspaceDataResponse(final MiIdentifier workspaceId, final MiWorkspaceDataResponse response) {
		// Wraps the id with McOpt.opt so the pair has the same shape as those stored by
		// addWorkspaceResponse.
		workspaceResponses.add(new WorkspaceResponsePair(McOpt.opt(workspaceId), response));
		isRequestSuccessful = response.isRequestSuccessful();
	}

	@Override
	public boolean isRequestSuccessful() {
		return isRequestSuccessful;
	}
}
