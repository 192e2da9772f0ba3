/*
 * Wraps a single McFileResource holding a workspace layout, set at construction and returned
 * unchanged by get().
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.util.McFileResource;

public class McWorkspaceLayout implements MiWorkspaceLayout {
	private static final long serialVersionUID = 1L;

	private final McFileResource workspaceLayout;

	public McWorkspaceLayout(final McFileResource workspaceLayout) {
		this.workspaceLayout = workspaceLayout;
	}

	public McFileResource get() {
		return workspaceLayout;
	}

}
