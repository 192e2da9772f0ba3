/*
 * Holds the client workspace spec, built from a map of workspace resources and the primary
 * workspace name, along with the pane names and layout names merged in from each parse pass.
 * Workspace lookups by name go to the client spec. addPaneNames and addLayoutNames may be called
 * several times, and each call adds to what earlier calls stored.
 */
package com.zalralix.coupling.workspace.local;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MiWorkspaceSpec;
import com.zalralix.coupling.protocol.workspace.McWorkspaceSpec;
import com.zalralix.coupling.protocol.workspace.request.McLayoutNamesMap;
import com.zalralix.coupling.workspace.local.couplingspec.MiLayoutNameSet;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Map;

import jaxb.mwsl.structure.XWorkspaceBase;

public class McWorkspaceCouplingSpec implements MiWorkspaceCouplingSpec {
	private final MiWorkspaceSpec clientSpec;

	/**
	 * The client spec is given the caller's map, so resources the caller adds to it later can be
	 * found through getXWorkspace.
	 */
	public McWorkspaceCouplingSpec(final MiMap<MiKey, McFileResource> workspaceSpecs, final MiKey primaryWorkspaceName) {
		this.clientSpec = new McWorkspaceSpec(workspaceSpecs,
				primaryWorkspaceName);
	}

	@Override
	public MiWorkspaceSpec getClientSpec() {
		return this.clientSpec;
	}

	@Override
	public XWorkspaceBase getXWorkspace(final MiKey workspaceName) {
		return this.clientSpec.getXWorkspace(workspaceName);
	}

	public void addPaneNames(final MiSet<MiContainerPaneName> names) {
		paneNames.addAll(names);
	}

	@Override
	public MiSet<MiContainerPaneName> getPaneNames() {
		return paneNames;
	}

	/**
	 * An empty map takes every incoming entry at once; otherwise entries merge per pane. For
	 * example, stored {A:[x]} merged with incoming {A:[y], B:[z]} becomes {A:[x,y], B:[z]}: an
	 * existing pane gains names in its own set, and a new pane takes the incoming set.
	 */
	public void addLayoutNames(final MiLayoutNamesMap map) {
		if (!layoutNameMap.isEmpty()) {
			final MiSet<Map.Entry<MiContainerPaneName, MiLayoutNameSet>> entries = map.entrySetTS();
			for (final Map.Entry<MiContainerPaneName, MiLayoutNameSet> entry : entries) {
				final MiContainerPaneName paneName = entry.getKey();
				final MiLayoutNameSet layoutNames = entry.getValue();
				if (layoutNameMap.containsKeyTS(paneName)) {
					layoutNameMap.getTS(paneName).addAll(layoutNames);
				} else {
					layoutNameMap.put(paneName, layoutNames);
				}
			}
		} else {
			layoutNameMap.putAll(map);
		}
	}

	@Override
	public MiLayoutNamesMap getLayoutNamesMap() {
		return layoutNameMap;
	}

	/**
	 * Declared last but still initialized before the constructor body runs, so both are ready for
	 * any add call.
	 */
	private final MiSet<MiContainerPaneName> paneNames = McTypeSafe.createHashSet();
	private final MiLayoutNamesMap layoutNameMap = new McLayoutNamesMap();
}
