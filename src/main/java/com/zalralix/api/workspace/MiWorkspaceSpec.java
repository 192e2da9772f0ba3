package com.zalralix.api.workspace;

import com.zalralix.util.MiKey;

import java.io.Serializable;

import jaxb.mwsl.structure.XWorkspaceBase;

/**
 * The workspace definitions (MWSL) of a workspace and its sub-workspaces.
 */
public interface MiWorkspaceSpec extends Serializable {

	/**
	 * @return the parsed definition of the named workspace
	 */
	XWorkspaceBase getXWorkspace(MiKey workspaceName);
}
