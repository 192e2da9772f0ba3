/*
 * Non-popup pane spec request: it passes the container pane name and layout names to the caching
 * base class, and its only added behaviour is answering false to isPopup.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.coupling.workspace.local.couplingspec.MiLayoutNameSet;

public class McPaneSpecRequest extends McAbstractCachingPaneSpecRequest {

	private static final long serialVersionUID = 1L;

	public McPaneSpecRequest(MiContainerPaneName containerPaneName, MiLayoutNameSet layoutNames) {
		super(containerPaneName, layoutNames);
	}

	@Override
	protected boolean isPopup() {
		return false;
	}

}
