/*
 * Pane request that runs a named action with parameters on a pane through the workspace handler,
 * then returns the pane's data value. Unlike the other pane requests here, it receives the
 * restriction key already as an optional. It therefore uses the base constructor that stores the
 * key without wrapping it.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public class McRunActionRequest extends McPaneDataRequest {

	private static final long serialVersionUID = 1L;

	private final MiKey actionName;
	private final MiParameters parameters;

	public McRunActionRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			MiOpt<MiRestriction> paneKey,
			MiKey actionName,
			MiParameters parameters) {
		super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.none());
		this.actionName = actionName;
		this.parameters = parameters;
	}

	@Override
	public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
		handler.action(paneId, paneKey, actionName, parameters);
		return handler.getPaneDataValue(paneId);
	}

	@Override
	public String getRequestDescription() {
		// Example: an action keyed "save" is described as "action(save)".
		return new StringBuilder().append("action(").append(actionName.asString()).append(")").toString();
	}

}
