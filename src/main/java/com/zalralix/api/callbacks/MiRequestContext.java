package com.zalralix.api.callbacks;

import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * Where in the client a request runs: window, workspace, pane, row and the kind of request.
 */
public interface MiRequestContext extends Serializable {

	MiOpt<MiIdentifier> getPaneId();

	/**
	 * Plain and not optional: the value can be null when no type was set.
	 */
	MeRequestType getRequestType();

	MiOpt<Integer> getRowNumber();

	MiOpt<MiIdentifier> getWindowId();

	MiOpt<MiIdentifier> getWorkspaceId();

	MiOpt<MiIdentifier> getWorkspaceRequestId();

	/**
	 * Copies the other context's values into this one.
	 */
	void setContext(MiRequestContext other);

	void setPaneId(MiIdentifier paneId);

	void setRequestType(MeRequestType requestType);

	void setRowNumber(Integer rowNumber);

	void setWindowId(MiIdentifier windowId);

	/**
	 * Both values are set together so the request id always belongs to the workspace id.
	 */
	void setWorkspaceId(MiIdentifier workspaceId, MiIdentifier workspaceRequestId);
}
