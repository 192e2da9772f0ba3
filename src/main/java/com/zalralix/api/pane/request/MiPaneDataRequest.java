package com.zalralix.api.pane.request;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;

/**
 * A request on the data of one or more panes of a workspace request tree.
 */
public interface MiPaneDataRequest extends Serializable {

	/**
	 * @return the data of the pane the request is about, as left by the request
	 */
	MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception;

	/**
	 * A readable description; one request may cover several panes, as its request ids by pane id
	 * show.
	 */
	String getRequestDescription();

	/**
	 * @return the client's request ids, by the id of the pane they are for
	 */
	MiMap<MiIdentifier, MiSet<MiIdentifier>> getRequestIdByPaneId();
}
