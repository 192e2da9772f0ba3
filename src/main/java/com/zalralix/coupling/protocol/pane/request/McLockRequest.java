/*
 * Locks one pane record through a workspace request handler and answers with the pane's data value
 * as it stands after the lock is taken.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;

public class McLockRequest extends McPaneDataRequest {

	private static final long serialVersionUID = 1L;

	public McLockRequest(final MiContainerPaneName containerPaneName, final MiIdentifier paneId, final MiIdentifier paneRequestId, final MiRestriction paneKey) {
		// A lock request carries no record value of its own.
		super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.<MiRecordValue> none());
	}

	@Override
	public MiPaneDataValue execute(final MiWorkspaceRequestHandler handler) throws Exception {
		// Locking comes first so the returned value reflects the locked state; if lock throws, no
		// value is read and the exception propagates to the caller.
		handler.lock(paneId, paneKey);
		return handler.getPaneDataValue(paneId);
	}

	@Override
	public String getRequestDescription() {
		// Short human-readable label for this request type.
		return "lock record";
	}

}
