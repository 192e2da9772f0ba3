package com.zalralix.api.workspace.response;

/**
 * The definitions of a whole workspace.
 */
public interface MiWorkspaceSpecResponse extends MiWorkspaceResponse {
}
