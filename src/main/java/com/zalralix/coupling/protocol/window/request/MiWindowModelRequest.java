package com.zalralix.coupling.protocol.window.request;

import com.zalralix.api.McCallException;
import com.zalralix.api.common.request.MiRequest;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceSpecRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.tuples.MiMapping;

import java.io.Serializable;

/**
 * Single-shot request object for this window model coupling, type-safe instructions and information about workspace requests. Request workspace details from
 * the server
 */
public interface MiWindowModelRequest extends Serializable, MiRequest {

	/** Visitor-like structure for dispatching the request to the server. */
	static interface MiDispatcher {
		/**
		 * The workspace id is optional here because a spec request may come without an id.
		 */
		void staticDataRequest(MiOpt<MiIdentifier> workspaceId, MiKey workspaceName, MiWorkspaceSpecRequest request) throws McCallException;

		/**
		 * Data requests always address an existing workspace, so the id is mandatory.
		 */
		void dynamicValueRequest(MiIdentifier id, MiWorkspaceDataRequest request) throws McCallException;

		void workspacePaneSpecRequest(MiIdentifier workspaceId, MiWorkspacePaneSpecRequest request) throws McCallException;
	}

	/** Dispatches this call to the underlying dispatcher. */
	void dispatch(MiDispatcher dispatcher) throws McCallException;

	/** Corresponds to exactly one MiDispatcher#staticDataRequest (...) callback. */
	public static interface MiWorkspaceStaticDataRequest extends MiMapping<MiKey, MiWrap<MiWorkspaceSpecRequest>> {
		/**
		 * When defined, names the workspace that the requested one takes the place of.
		 */
		MiOpt<MiIdentifier> getReplaceWorkspaceId();

		MiKey getMenuNodeName();
	}

	/** Corresponds to exactly one MiDispatcher#dynamicValueRequest (...) callback */
	public static interface MiWorkspaceDynamicValueRequest extends MiMapping<MiIdentifier, MiWrap<MiWorkspaceDataRequest>> {}

	/**
	 * Pairs a pane spec request with the workspace it belongs to; the id must be defined.
	 */
	public static interface MiWindowPaneSpecRequest extends Serializable {
		MiIdentifier getWorkspaceId();

		MiWorkspacePaneSpecRequest getCouplingRequest();
	}

}
