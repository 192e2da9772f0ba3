package com.zalralix.api.parsers.mcsl.access;

import com.zalralix.api.data.datavalue.MiLiteralName;
import com.zalralix.util.MiKey;

/**
 * Tells whether users of given groups may open a workspace.
 */
public interface MiWorkspaceAccessChecker {

	/**
	 * The decision rests on the groups and workspace name only.
	 */
	boolean hasAccess(Iterable<MiLiteralName> userGroups, MiKey workspace);
}
