/*
 * Workspace request for a pane specification. The constructor turns the single layout name into a
 * set that holds that name, or nothing when the name is undefined, and stores an optional
 * foreign-key descriptor. The two factories differ only in whether that option is filled.
 * getPaneSpecRequest reads the option to choose between a foreign-key search spec request and a
 * plain pane spec request.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.request.MiPaneSpecRequest;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.coupling.protocol.pane.request.McForeignKeySearchSpecRequest;
import com.zalralix.coupling.protocol.pane.request.McPaneSpecRequest;
import com.zalralix.coupling.workspace.local.couplingspec.MiLayoutNameSet;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

public class McWorkspacePaneSpecRequest extends McWorkspaceRequest implements MiWorkspacePaneSpecRequest {

	private static final long serialVersionUID = 1L;
	private final MiIdentifier workspacePaneId;
	private final MiContainerPaneName containerPaneName;
	private final MiLayoutNameSet layoutNames;
	private final MiOpt<MiForeignKeyDescriptor> searchForeignKeyDescriptor;

	/**
	 * An undefined layout name yields an empty set rather than a set that contains an undefined
	 * name.
	 */
	public McWorkspacePaneSpecRequest(final MiKey workspaceName, final MiContainerPaneName containerPaneName, final MiLayoutName layoutName, final MiIdentifier workspacePaneId,
			final MiSet<MiKey> additionalLoginRules, final MiOpt<MiForeignKeyDescriptor> searchForeignKeyDescriptor) {
		super(workspaceName, additionalLoginRules);
		this.workspacePaneId = workspacePaneId;
		this.containerPaneName = containerPaneName;
		final MiLayoutNameSet layoutNameSet = new McLayoutNamesMap.McLayoutNameSet();
		if(layoutName.isDefined()) {
			layoutNameSet.add(layoutName);
		}
		layoutNames = layoutNameSet;
		this.searchForeignKeyDescriptor = searchForeignKeyDescriptor;
	}

	/**
	 * Fills the option through McOpt.opt, so for a given descriptor getPaneSpecRequest builds a
	 * search spec from it.
	 */
	static public MiWorkspacePaneSpecRequest createSearchPaneRequest(
			final MiKey workspaceName,
			final MiContainerPaneName containerPaneName,
			final MiLayoutName layoutName,
			final MiIdentifier workspacePaneId,
			final MiSet<MiKey> additionalLoginRules,
			final MiForeignKeyDescriptor searchForeignKeyDescriptor) {
		return new McWorkspacePaneSpecRequest(workspaceName, containerPaneName, layoutName, workspacePaneId, additionalLoginRules, McOpt.opt(searchForeignKeyDescriptor));
	}

	/**
	 * Leaves the option empty, so getPaneSpecRequest yields a plain McPaneSpecRequest for this
	 * pane.
	 */
	static public MiWorkspacePaneSpecRequest createPaneRequest(final MiKey workspaceName, final MiContainerPaneName containerPaneName, final MiLayoutName layoutName,
			final MiIdentifier workspacePaneId, final MiSet<MiKey> additionalLoginRules) {
		return new McWorkspacePaneSpecRequest(workspaceName, containerPaneName, layoutName, workspacePaneId, additionalLoginRules, McOpt.<MiForeignKeyDescriptor> none());
	}

	@Override
	public <E extends Exception> void accept(final MiWorkspaceRequest.MiVisitor<E> visitor) throws E {
		visitor.visit(this);
	}

	/**
	 * Builds a new request on every call, and both kinds share this object's layout-name set; the
	 * foreign-key variant receives the descriptor in place of the container-pane name.
	 */
	@Override
	public MiPaneSpecRequest getPaneSpecRequest() {
		if(searchForeignKeyDescriptor.isDefined()) {
			return new McForeignKeySearchSpecRequest(searchForeignKeyDescriptor.get(), layoutNames);
		}
		return new McPaneSpecRequest(containerPaneName, layoutNames);
	}

	@Override
	public MiIdentifier getWorkspacePaneId() {
		return workspacePaneId;
	}

}
