/*
 * Answers a pane spec request with the container pane name, the container spec and a map from
 * layout name to dialog layout. getLayout looks layouts up by name, and extractIncludeLayoutNames
 * runs every layout in the map through McIncludeParser to learn which further layouts they
 * include.
 */
package com.zalralix.coupling.protocol.pane.response;

import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.McIncludeLayouts;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.dialog.MiLayoutMap;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiSet;

import java.util.Map;

public class McPaneSpecResponse implements MiPaneSpecResponse {

	private static final long serialVersionUID = 1L;
	private final MiContainerPaneName containerPaneName;
	private final MiLayoutMap dialogLayouts;
	private final MiContainerSpec dialogSpec;

	public McPaneSpecResponse(MiContainerPaneName containerPaneName, MiContainerSpec dialogSpec, MiLayoutMap dialogLayouts) {
		this.containerPaneName = containerPaneName;
		this.dialogLayouts = dialogLayouts;
		this.dialogSpec = dialogSpec;
	}

	@Override
	public MiContainerPaneName getContainerPaneName() {
		return containerPaneName;
	}

	@Override
	public MiSet<Map.Entry<MiLayoutName, MiDialogLayout>> getLayouts() {
		return dialogLayouts.entrySetTS();
	}

	@Override
	public MiIncludeLayouts.MiNameSet extractIncludeLayoutNames() {
		final MiIncludeLayouts.MiNameSet includeLayouts = new McIncludeLayouts.McNameSet();
		final MiSet<Map.Entry<MiLayoutName, MiDialogLayout>> layouts = getLayouts();
		for(Map.Entry<MiLayoutName, MiDialogLayout> entry : layouts) {
			final MiDialogLayout dialogLayout = entry.getValue();
			includeLayouts.addAllExplicit(McIncludeParser.INSTANCE.extractIncludeLayoutNames(dialogLayout));
		}
		if(!layouts.isEmpty()) {
			includeLayouts.addImplicit(McLayoutName.GLOBAL_DEFINITIONS); // Always add GlobalDefinitions
		}
		return includeLayouts;
	}

	public MiContainerSpec getSpec() {
		return dialogSpec;
	}

	/**
	 * An undefined name yields an empty layout rather than an error. A defined name missing from
	 * the map raises an error that names the container and lists the keys that are present.
	 */
	public MiDialogLayout getLayout(MiLayoutName layoutName) {
		if(layoutName.isDefined()) {
			final MiOpt<MiDialogLayout> layout = dialogLayouts.getOptTS(layoutName);
			if(layout.isDefined()) return layout.get();
			final StringBuilder sb = new StringBuilder();
			sb.append("Layout '").append(layoutName.asKey().asString()).append("' not found in pane spec response for '")
					.append(containerPaneName.getContainerName()).append("'." + " Available layouts: ").append(dialogLayouts.keySet());
			throw McError.create(sb.toString());
		} else {
			return McDialogLayout.empty();
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McPaneSpecResponse [containerPaneName=").append(containerPaneName);
		sb.append(", dialogSpec=").append(dialogSpec);
		sb.append(", dialogLayouts=").append(dialogLayouts);
		sb.append("]");
		return sb.toString();
	}

}
