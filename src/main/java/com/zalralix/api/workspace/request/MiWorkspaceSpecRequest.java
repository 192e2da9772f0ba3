package com.zalralix.api.workspace.request;

/**
 * Asks for the definitions of a whole workspace: its files and one pane spec per pane.
 */
public interface MiWorkspaceSpecRequest extends MiWorkspaceRequest {
}
