/*
 * Server entry points for one window's workspace requests; each returns its own response type or
 * fails with McCallException.
 */
package com.zalralix.api.workspace;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiCouplingBackend;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceSpecRequest;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Server side of the workspace requests of one window: workspace specs, additional pane specs and
 * data requests.
 */
public interface MiWorkspaceApi {

	/**
	 * Takes the workspace name and the optional identifier beside the request, although every
	 * workspace request also carries its own workspace name.
	 */
	MiWorkspaceResponse doStaticDataRequest(MiKey workspaceName, MiOpt<MiIdentifier> replaceWorkspaceId, MiWorkspaceSpecRequest request)
			throws McCallException;

	/**
	 * The request gives the pane spec request and the id of the workspace pane; the caller
	 * supplies the coupling backend.
	 */
	MiAdditionalWorkspacePaneResponse doWorkspacePaneSpecRequest(MiWorkspacePaneSpecRequest request, MiCouplingBackend couplingBackend)
			throws McCallException;

	/**
	 * Answers a data request, whose request tree lists the panes involved.
	 */
	MiWorkspaceDataResponse handleDataRequest(MiWorkspaceDataRequest request) throws McCallException;
}
