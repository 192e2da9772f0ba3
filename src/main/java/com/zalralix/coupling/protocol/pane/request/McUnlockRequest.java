/*
 * Unlocks one pane record through a workspace request handler and answers with the pane's data
 * value read after the unlock, sending no record value.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;

public class McUnlockRequest extends McPaneDataRequest {

	private static final long serialVersionUID = 1L;

	public McUnlockRequest(final MiContainerPaneName containerPaneName, final MiIdentifier paneId, final MiIdentifier paneRequestId, final MiRestriction restriction) {
		// The restriction goes into the superclass slot that execute later reads back as paneKey.
		super(containerPaneName, paneId, paneRequestId, restriction, McOpt.<MiRecordValue> none());
	}

	@Override
	public MiPaneDataValue execute(final MiWorkspaceRequestHandler handler) throws Exception {
		// Unlock runs before the read so the returned value shows the released record; a failing
		// unlock skips the read entirely.
		handler.unlock(paneId, paneKey);
		return handler.getPaneDataValue(paneId);
	}

	@Override
	public String getRequestDescription() {
		return "unlock record";
	}

}
