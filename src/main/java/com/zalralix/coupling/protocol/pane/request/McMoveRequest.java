/*
 * Pane request that moves a row within a pane and then returns the pane's data. It carries the
 * source row, the move operation and the target row, and no record value. On execute it passes
 * them to the workspace handler's move call and then reads back the pane data value.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;

public class McMoveRequest extends McPaneDataRequest {

	private static final long serialVersionUID = 1L;

	private final int rowNumber;
	private final MeMoveOperation moveOperation;
	private final int targetRowNumber;

	public McMoveRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			int rowNumber,
			MeMoveOperation moveOperation,
			int targetRowNumber,
			MiRestriction paneKey) {
		super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.none());
		this.rowNumber = rowNumber;
		this.moveOperation = moveOperation;
		this.targetRowNumber = targetRowNumber;
	}

	@Override
	public String getRequestDescription() {
		return new StringBuilder().append("move row (").append(moveOperation).append(", ").append(targetRowNumber).append(")").toString();
	}

	@Override
	public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
		// The move runs first, so the returned value reflects the pane after the row has been
		// moved.
		handler.move(paneId, paneKey, rowNumber, moveOperation, targetRowNumber);
		return handler.getPaneDataValue(paneId);
	}

}
