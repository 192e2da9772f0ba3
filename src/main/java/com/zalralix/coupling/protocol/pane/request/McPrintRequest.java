/*
 * Pane request that prints a pane under its restriction key and then returns the pane's data value
 * from the workspace handler. It carries no record value and describes itself as "print".
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;

public class McPrintRequest extends McPaneDataRequest {

	private static final long serialVersionUID = 1L;

	public McPrintRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			MiRestriction paneKey) {
		super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.none());
	}

	@Override
	public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
		// Printing runs before the pane data is fetched, so the returned value is the state after
		// the print call.
		handler.print(paneId, paneKey);
		return handler.getPaneDataValue(paneId);
	}

	@Override
	public String getRequestDescription() {
		return "print";
	}

}
