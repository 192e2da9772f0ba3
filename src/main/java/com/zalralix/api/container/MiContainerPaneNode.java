package com.zalralix.api.container;

import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.strategy.MiNavigationProperties;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

/**
 * One pane of a request tree as a container sees it; the container puts the data it reads into
 * the node.
 */
public interface MiContainerPaneNode {

	/**
	 * @return the id shared by the panes of one container instance
	 */
	MiIdentifier getContainerId();

	/**
	 * Names the container, while getPaneName names the pane within it.
	 */
	MiContainerName getContainerName();

	MiContainerPaneName getPaneName();

	MiDataPartitionValue getDataPartitionValue();

	MiNavigationProperties getNavigationProperties();

	/**
	 * @return the restriction the pane gets from the tree: from the parent's focus record, else the
	 *         restriction of the data read into it, else the one the client gave
	 */
	MiOpt<MiRestriction> getPaneRestriction();

	/**
	 * None for a pane without a parent; a parent's focus record comes first for the pane
	 * restriction.
	 */
	MiOpt<MiContainerPaneNode> getParentNode();
}
