/*
 * Pane request that reads a pane's data under its restriction key through the workspace handler
 * and returns the resulting pane data value. It carries no record value and describes itself as
 * "read".
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;

public class McReadRequest extends McPaneDataRequest {

	private static final long serialVersionUID = 1L;

	public McReadRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			MiRestriction paneKey) {
		super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.none());
	}

	@Override
	public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
		// getPaneDataValue is called only after read returns, so the value reflects the read.
		handler.read(paneId, paneKey);
		return handler.getPaneDataValue(paneId);
	}

	@Override
	public String getRequestDescription() {
		return "read";
	}

}
