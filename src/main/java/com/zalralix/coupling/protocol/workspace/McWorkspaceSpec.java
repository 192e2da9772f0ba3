/*
 * Holds workspace definition files by workspace name, along with the primary workspace name, and
 * parses a file into its XML structure on first request. Parsed results are cached per name in a
 * transient map, so they are rebuilt on demand after deserialization. Parsing checks that the name
 * inside the file equals the requested name.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.workspace.McWorkspaceParser;
import com.zalralix.api.workspace.MiWorkspaceSpec;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.Map;

import jaxb.mwsl.structure.XWorkspaceBase;

public class McWorkspaceSpec implements MiWorkspaceSpec {
	private static final long serialVersionUID = 1L;
	private final MiMap<MiKey, McFileResource> workspaceSpecs;
	private final MiKey primaryWorkspaceName;
	private transient MiMap<MiKey, XWorkspaceBase> xWorkspaces;

	public McWorkspaceSpec(final MiMap<MiKey, McFileResource> workspaceSpecs, final MiKey primaryWorkspaceName) {
		this.workspaceSpecs = workspaceSpecs;
		this.primaryWorkspaceName = primaryWorkspaceName;
	}

	public Iterable<Map.Entry<MiKey, McFileResource>> getAll() {
		return workspaceSpecs.entrySetTS();
	}

	public McFileResource get(final MiKey workspaceName) {
		return workspaceSpecs.getTS(workspaceName);
	}

	public MiKey getPrimaryWorkspaceName() {
		return primaryWorkspaceName;
	}

	@Override
	public XWorkspaceBase getXWorkspace(final MiKey workspaceName) {
		// Calling getXWorkspaces() here creates the cache when it is null, which lets the lines
		// below use the field directly.
		if (getXWorkspaces().containsKeyTS(workspaceName)) {
			return xWorkspaces.getTS(workspaceName);
		}
		final McFileResource workspaceResource = get(workspaceName);
		try {
			final byte[] workspaceBytes = workspaceResource.getContents();
			final XWorkspaceBase xWorkspace = McWorkspaceParser.parseWorkspace(workspaceBytes);
			final MiKey definedWorkspaceName = McWorkspaceParser.getWorkspaceName(xWorkspace);
			// For example, asking for key Orders when the file declares Sales raises an error and
			// nothing is cached; only parses that pass this check are stored.
			if (!workspaceName.equalsTS(definedWorkspaceName)) {
				throw McError.create("Workspace in file: (" + workspaceName.asString() + ".mwsl.xml) is named '" + definedWorkspaceName.asString() + "'. Name and filename must be identical");
			}
			xWorkspaces.put(workspaceName, xWorkspace);
			return xWorkspace;
		} catch (final McParseUtil.McParseFailedException e) {
			// Parse failures are rethrown as McError with the resource's origin descriptor
			// attached and are not cached, so a later call parses the file again.
			throw McError.create(e + " in workspace: '" + workspaceResource.getOriginDescriptor(), e);
		}
	}

	private MiMap<MiKey, XWorkspaceBase> getXWorkspaces() {
		if (xWorkspaces == null) {
			xWorkspaces = McTypeSafe.createHashMap();
		}
		return xWorkspaces;
	}
}
