/*
 * Collects pane specs for additional workspace panes, each paired with its workspace pane id, and
 * merges the include layouts of every added pane into one shared name map. Callers fill it through
 * addPaneSpec, and visitors reach it through accept, which dispatches to
 * visitAdditionalWorkspacePaneResponse. The request id is kept by the base class.
 */
package com.zalralix.coupling.protocol.workspace.response;

import com.zalralix.api.dialog.McIncludeLayouts;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponseVisitor;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

public final class McAdditionalWorkspacePaneResponse extends McWorkspaceResponse implements MiAdditionalWorkspacePaneResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the specs in the order addPaneSpec was called; the same pane id may be added more than
	 * once.
	 */
	private final MiList<MiPaneSpec> paneSpecs = McTypeSafe.createArrayList();
	private final MiIncludeLayouts.MiNameMap includeLayoutsMap = new McIncludeLayouts.McMap();

	public McAdditionalWorkspacePaneResponse(MiIdentifier requestId) {
		super(requestId);

	}

	public void addPaneSpec(MiIdentifier workspacePaneId, MiPaneSpecResponse paneSpecResponse, MiIncludeLayouts.MiNameMap includeLayoutMap) {
		paneSpecs.add(new McPaneSpec(workspacePaneId, paneSpecResponse));
		// The layouts of all panes end up in one map, so layout names from different panes share a
		// single namespace.
		includeLayoutsMap.putAll(includeLayoutMap);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only the base class text is appended; the pane specs and include layouts are not
		// printed.
		sb.append("McAdditionalWorkspacePaneResponse: ").append(super.toString());
		return sb.toString();
	}

	public MiIncludeLayouts.MiNameMap getIncludeLayoutMap() {
		return includeLayoutsMap;
	}

	/**
	 * Returns the internal list itself rather than a copy.
	 */
	public Iterable<MiPaneSpec> getPaneSpecResponses() {
		return paneSpecs;
	}

	@Override
	public void accept(MiWorkspaceResponseVisitor visitor) {
		visitor.visitAdditionalWorkspacePaneResponse(this);
	}

	/**
	 * Immutable pair tying a pane spec response to the workspace pane it belongs to.
	 */
	private static final class McPaneSpec implements MiAdditionalWorkspacePaneResponse.MiPaneSpec {
		private static final long serialVersionUID = 1L;

		private final MiIdentifier workspacePaneId;
		private final MiPaneSpecResponse paneSpecResponse;

		private McPaneSpec(MiIdentifier workspacePaneId, MiPaneSpecResponse paneSpecResponse) {
			this.workspacePaneId = workspacePaneId;
			this.paneSpecResponse = paneSpecResponse;
		}

		public MiPaneSpecResponse getPaneSpecResponse() {
			return paneSpecResponse;
		}

		public MiIdentifier getWorkspacePaneId() {
			return workspacePaneId;
		}

	}
}
