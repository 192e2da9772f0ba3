/*
 * Defines the client request contract: a serializable request whose execution yields a
 * MiClientCouplingResponse and which hands its parts to a MiDispatcher through dispatch. The
 * nested interfaces describe the menu, all-enumerations and global-layout-definitions sub-requests
 * and the callbacks a dispatcher implements, one per kind of part.
 */
package com.zalralix.coupling.protocol.client.request;

import com.zalralix.api.MiClientRequest;
import com.zalralix.api.common.request.MiRequest;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

import java.io.Serializable;

public interface MiClientModelRequest extends MiClientRequest<MiClientCouplingResponse>, Serializable, MiRequest {

	public interface MiWorkspaceMenuRequest extends Serializable, MiRequest {
		MiKey getMenuSpec();
	}

	public interface MiAllEnumerationsRequest extends Serializable, MiRequest {
		// Just a marker interface.
	}

	/**
	 * A request for the global layout definitions given by a layout name
	 */
	interface MiGlobalLayoutDefinitionsRequest extends Serializable, MiRequest {
		MiLayoutName getGlobalLayoutSpec();
	}

	/**
	 * Implemented by the receiver of dispatch, which calls these once per stored part; window and
	 * menu calls also get the identifier of their window.
	 */
	interface MiDispatcher {
		void windowRequest(MiIdentifier windowId, MiWindowModelRequest windowRequest);

		void menuRequest(MiIdentifier windowId, MiWorkspaceMenuRequest menuRequest);

		void globalDefinitionsRequest(MiGlobalLayoutDefinitionsRequest globalDefinitionsRequest);

		void allEnumerationsRequest();
	}

	void dispatch(MiDispatcher dispatcher);

}
