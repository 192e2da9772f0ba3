/*
 * Loads a workspace definition and, in turn, every sub-workspace it references, storing each
 * resource in a map that the coupling spec shares. Each level loads the resources for its names,
 * parses each one with a fresh collecting semantics, merges the pane and layout names into the
 * spec, and then recurses on referenced names that are not loaded yet. resolve(name) must run
 * before getWorkspaceSpec, and each such call starts with a new map and a new spec.
 */
package com.zalralix.coupling.workspace.local;

import com.zalralix.api.McCallException;
import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.api.parsers.workspace.McWorkspaceParser;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWorkspaceResolver {

	private static final Logger logger = LoggerFactory.getLogger(McWorkspaceResolver.class);

	private MiMap<MiKey, McFileResource> workspaceSpecMap;
	private McWorkspaceCouplingSpec workspaceSpec;
	final MiResourceProvider resourceProvider;

	public McWorkspaceResolver(final MiResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}

	public void resolve(final MiKey workspaceName) throws McCallException {
		workspaceSpecMap = McTypeSafe.createHashMap();
		// The spec holds workspaceSpecMap itself, which later passes fill in, so getXWorkspace sees every
		// resource loaded.
		workspaceSpec = new McWorkspaceCouplingSpec(workspaceSpecMap, workspaceName);

		final MiSet<MiKey> set = McTypeSafe.createHashSet();
		set.add(workspaceName);

		resolve(set);
	}

	/**
	 * A missing resource throws McResourceNotFoundException, which ends the whole resolve without
	 * catching it.
	 */
	private McFileResource getWorkspaceSpec(final MiKey name) throws McResourceNotFoundException {
		return resourceProvider.getResource(name, MeResourceType.MWSL);
	}

	/**
	 * All names of a level are loaded before any is parsed, because parsing fetches each
	 * definition through the spec, which reads this map.
	 */
	private void resolve(final MiSet<MiKey> workspaceNames) throws McCallException {

		for (final MiKey workspaceName : workspaceNames) {
			final McFileResource spec = getWorkspaceSpec(workspaceName);
			workspaceSpecMap.put(workspaceName, spec);
		}

		final McWorkspaceCouplingSemantics workspaceCouplingSemantics = new McWorkspaceCouplingSemantics();

		for (final MiKey workspaceName : workspaceNames) {
			McWorkspaceParser.buildWorkspace(workspaceSpec.getXWorkspace(workspaceName), workspaceCouplingSemantics);
		}

		workspaceSpec.addPaneNames(workspaceCouplingSemantics.getPaneNames());
		workspaceSpec.addLayoutNames(workspaceCouplingSemantics.getLayoutMap());

		// Only names not in the map yet go to the next level, so cycles end. For example, if A
		// references B and B references A, the second level resolves {B}, and B's reference to A
		// is dropped because A is already loaded.
		final MiSet<MiKey> subWorkspaces = McTypeSafe.createHashSet();
		for (final MiKey subWorkspace : workspaceCouplingSemantics.getSubWorkspaces()) {
			if (!workspaceSpecMap.containsKeyTS(subWorkspace)) {
				subWorkspaces.add(subWorkspace);
			}
		}

		if (!subWorkspaces.isEmpty()) {
			resolve(subWorkspaces);
		}
	}

	/**
	 * Null until resolve has been called.
	 */
	public MiWorkspaceCouplingSpec getWorkspaceSpec() {
		return workspaceSpec;
	}

}
