package com.zalralix.api.callbacks;

import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.util.MiIdentifier;

/**
 * A callback handler that stamps the current request context onto each callback.
 */
public interface MiContextCallbackHandler extends MiCallbackHandler {

	/**
	 * Each setter changes the context stamped onto callbacks sent after it.
	 */
	void setPaneId(MiIdentifier paneId);

	void setRequestType(MeRequestType requestType);

	void setRowNumber(Integer rowNumber);

	void setWindowId(MiIdentifier windowId);

	/**
	 * Both values are set together, as in MiRequestContext.
	 */
	void setWorkspaceId(MiIdentifier workspaceId, MiIdentifier workspaceRequestId);
}
