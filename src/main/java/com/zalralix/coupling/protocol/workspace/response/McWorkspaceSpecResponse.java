/*
 * Describes a workspace spec response: the workspace name, spec and layout, include layouts, the
 * pane spec responses indexed by container pane name, and an optional id of a workspace to
 * replace. The full constructor sets every field, while the pane-only constructor leaves name,
 * spec and layout null and creates an empty include-layout map. Both constructors rebuild the pane
 * list into a map at construction, which backs both getPaneSpecResponses and the per-name lookup.
 * accept dispatches to visitWorkspaceSpecResponse.
 */
package com.zalralix.coupling.protocol.workspace.response;

import com.zalralix.api.dialog.McIncludeLayouts;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.api.workspace.MiWorkspaceSpec;
import com.zalralix.api.workspace.response.MiWorkspaceResponseVisitor;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.List;

public class McWorkspaceSpecResponse extends McWorkspaceResponse implements MiWorkspaceSpecResponse {

	private static final long serialVersionUID = 1L;
	private final MiOpt<MiIdentifier> replaceWorkspaceId;

	private final MiKey workspaceName;
	private final MiWorkspaceLayout workspaceLayout;
	private final MiMap<MiContainerPaneName, MiPaneSpecResponse> paneSpecResponses;
	private final MiIncludeLayouts.MiNameMap includeLayoutMap;
	private final MiWorkspaceSpec workspaceSpec;

	public McWorkspaceSpecResponse(MiKey workspaceName, MiWorkspaceSpec workspaceSpec, MiWorkspaceLayout workspaceLayout,
			List<MiPaneSpecResponse> paneSpecResponses, MiIncludeLayouts.MiNameMap includeLayoutMap, MiOpt<MiIdentifier> replaceWorkspaceId, MiIdentifier requestId) {
		super(requestId);
		this.workspaceName = workspaceName;
		this.workspaceSpec = workspaceSpec;
		this.workspaceLayout = workspaceLayout;
		this.paneSpecResponses = createPaneSpecMap(paneSpecResponses);
		this.includeLayoutMap = includeLayoutMap;
		this.replaceWorkspaceId = replaceWorkspaceId;
	}

	/**
	 * In this form getWorkspaceName, getWorkspaceSpec and getWorkspaceLayout return null, so
	 * callers must handle null for those three.
	 */
	public McWorkspaceSpecResponse(List<MiPaneSpecResponse> paneSpecResponses, MiOpt<MiIdentifier> replaceWorkspaceId, MiIdentifier requestId) {
		super(requestId);
		this.workspaceName = null;
		this.workspaceSpec = null;
		this.workspaceLayout = null;
		this.paneSpecResponses = createPaneSpecMap(paneSpecResponses);
		// Gives this form an empty include-layout map instead of null.
		this.includeLayoutMap = new McIncludeLayouts.McMap();
		this.replaceWorkspaceId = replaceWorkspaceId;
	}

	public MiKey getWorkspaceName() {
		return workspaceName;
	}

	public MiWorkspaceLayout getWorkspaceLayout() {
		return workspaceLayout;
	}

	public MiWorkspaceSpec getWorkspaceSpec() {
		return workspaceSpec;
	}

	public Iterable<MiPaneSpecResponse> getPaneSpecResponses() {
		// Values come from a hash map, so their order need not match the order of the list given
		// to the constructor.
		return paneSpecResponses.values();
	}

	public MiOpt<MiPaneSpecResponse> getPaneSpecResponse(MiContainerPaneName containerPaneName) {
		// Reads the map built at construction, so when two specs shared a container pane name,
		// only the one kept there can be found.
		return paneSpecResponses.getOptTS(containerPaneName);
	}

	public MiIncludeLayouts.MiNameMap getIncludeLayoutMap() {
		return includeLayoutMap;
	}

	public MiOpt<MiIdentifier> getReplaceWorkspaceId() {
		return replaceWorkspaceId;
	}

	private static MiMap<MiContainerPaneName, MiPaneSpecResponse> createPaneSpecMap(List<MiPaneSpecResponse> paneSpecResponses) {
		MiMap<MiContainerPaneName, MiPaneSpecResponse> map = McTypeSafe.<MiContainerPaneName, MiPaneSpecResponse> createHashMap();
		for (MiPaneSpecResponse paneSpecResponse : paneSpecResponses) {
			// Keys on the container pane name: with a list [P1, P2] where both use the name "a",
			// the later put replaces the earlier one and only P2 remains; an empty list yields an
			// empty map.
			map.put(paneSpecResponse.getContainerPaneName(), paneSpecResponse);
		}
		return map;
	}

	@Override
	public void accept(MiWorkspaceResponseVisitor visitor) {
		visitor.visitWorkspaceSpecResponse(this);
	}

}
