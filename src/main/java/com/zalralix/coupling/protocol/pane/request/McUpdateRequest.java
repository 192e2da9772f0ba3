/*
 * Pane request that writes a record value into a pane, then returns the pane's data value. It
 * writes into one row when a row number is given and into the pane as a whole otherwise.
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

public class McUpdateRequest extends McPaneDataRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * When defined, execute calls updateRow; the five-argument constructor leaves it empty.
	 */
	private final MiOpt<Integer> rowNumber;

	public McUpdateRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			MiRestriction paneKey,
			MiRecordValue recordValue) {
		this(containerPaneName, paneId, paneRequestId, paneKey, recordValue, McOpt.none());
	}

	public McUpdateRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			MiRestriction paneKey,
			MiRecordValue recordValue,
			MiOpt<Integer> rowNumber) {
		// The record is wrapped with McOpt.opt and stored in the base class, where execute reads
		// it back.
		super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.opt(recordValue));
		this.rowNumber = rowNumber;
	}

	@Override
	public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
		// Example: a rowNumber of 2 calls updateRow for row 2, while an empty rowNumber calls
		// update with no row.
		if (rowNumber.isDefined()) {
			handler.updateRow(paneId, paneKey, rowNumber.get(), recordValue.get());
		}
		else {
			handler.update(paneId, paneKey, recordValue.get());
		}
		return handler.getPaneDataValue(paneId);
	}

	@Override
	public String getRequestDescription() {
		return "update";
	}

}
