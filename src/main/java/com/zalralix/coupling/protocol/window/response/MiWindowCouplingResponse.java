/*
 * Describes a server reply as an ordered series of workspace responses, each with an optional
 * workspace id, plus a success flag. Dispatch hands each response to one of four MiDispatcher
 * callbacks, chosen by the response's kind. Only the pane and data callbacks receive a workspace
 * id.
 */
package com.zalralix.coupling.protocol.window.response;

import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * Returned by the server, later converted to the window model.
 */
public interface MiWindowCouplingResponse extends Serializable {

	Iterable<MiWorkspaceResponsePair> getWorkspaceResponses();

	boolean isRequestSuccessful();

	/** The function interface for dispatching responses received from the server. */
	static interface MiDispatcher {
		void specResponse(MiWorkspaceSpecResponse response);

		void additionalPaneResponse(MiIdentifier workspaceId, MiAdditionalWorkspacePaneResponse response);

		void dataResponse(MiIdentifier workspaceId, MiWorkspaceDataResponse response);

		void accessDeniedResponse(MiWorkspaceAccessDeniedResponse response);
	}

	void dispatch(MiDispatcher dispatcher);

	/**
	 * The id is optional because spec and access denied responses are dispatched without one.
	 */
	static interface MiWorkspaceResponsePair extends Serializable {

		MiOpt<MiIdentifier> getWorkspaceId();

		MiWorkspaceResponse getWorkspaceResponse();
	}

}
