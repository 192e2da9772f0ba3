/*
 * Creates a record in a pane through the workspace handler, then returns the pane's data as it
 * stands after the create.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

public class McCreateRequest extends McPaneDataRequest {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the handler as is; none means no row position is given.
	 */
	private final MiOpt<Integer> rowNumber;

	public McCreateRequest(MiContainerPaneName containerPaneName, MiIdentifier paneId, MiIdentifier paneRequestId, MiRecordValue recordValue, MiOpt<MiRestriction> paneKey, MiOpt<Integer> rowNumber) {
		// The record value is wrapped as an optional so the base class holds it and getRecordValue
		// returns it in execute.
		super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.opt(recordValue));
		this.rowNumber = rowNumber;
	}

	@Override
	public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
		// Create runs before the data is read, so the returned value already includes the new
		// record.
		handler.create(paneId, paneKey, getRecordValue(), rowNumber);
		return handler.getPaneDataValue(paneId);
	}

	@Override
	public String getRequestDescription() {
		return "create";
	}
}
