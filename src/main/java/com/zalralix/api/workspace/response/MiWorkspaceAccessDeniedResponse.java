package com.zalralix.api.workspace.response;

/**
 * Tells that the user's groups may not open the requested workspace.
 */
public interface MiWorkspaceAccessDeniedResponse extends MiWorkspaceResponse {
}
