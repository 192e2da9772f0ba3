/*
 * Contract for a workspace coupling specification: the client workspace spec, parsed workspaces
 * looked up by name, the collected pane names, and the layout names for each pane.
 * MiLayoutNamesMap maps a pane to its set of layout names.
 */
package com.zalralix.coupling.workspace.local;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MiWorkspaceSpec;
import com.zalralix.coupling.workspace.local.couplingspec.MiLayoutNameSet;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mwsl.structure.XWorkspaceBase;

/**
 * Interface describing a workspace coupling specification.
 *
 */
public interface MiWorkspaceCouplingSpec {

	public MiWorkspaceSpec getClientSpec();

	public XWorkspaceBase getXWorkspace(MiKey workspaceName);

	public MiSet<MiContainerPaneName> getPaneNames();

	public interface MiLayoutNamesMap extends MiMap<MiContainerPaneName, MiLayoutNameSet> {

		/**
		 * Adds a single pane and layout pair, as the semantics does for each component it
		 * collects.
		 */
		void add(MiContainerPaneName paneName, MiLayoutName layoutName);
	}

	public MiLayoutNamesMap getLayoutNamesMap();
}
