package com.zalralix.api.workspace.response;

/**
 * One visit method for each kind of workspace response.
 */
public interface MiWorkspaceResponseVisitor {

	/**
	 * Adding a response kind means adding a method here, and every visitor must then implement it.
	 */
	void visitAdditionalWorkspacePaneResponse(MiAdditionalWorkspacePaneResponse response);

	void visitWorkspaceAccessDeniedResponse(MiWorkspaceAccessDeniedResponse response);

	void visitWorkspaceDataResponse(MiWorkspaceDataResponse response);

	void visitWorkspaceSpecResponse(MiWorkspaceSpecResponse response);
}
