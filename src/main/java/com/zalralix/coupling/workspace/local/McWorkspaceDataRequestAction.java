/*
 * Runs one workspace data request as a privileged action. It builds a request handler over the
 * request tree, runs the optional pane request after applying the request's login rules, and then
 * reads from the root pane with no restriction. Whatever the outcome, the finally block walks the
 * handler's tree to collect one pane response per node and then closes the handler; errors in
 * either step are only logged at debug level. The result carries the collected pane responses, the
 * request id and a success flag.
 */
package com.zalralix.coupling.workspace.local;

import com.zalralix.api.McAccessDeniedException;
import com.zalralix.api.McInterruptedException;
import com.zalralix.api.callbacks.MiContextCallbackHandler;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.pane.request.MiPaneDataRequest;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.security.McInvalidPrincipalException;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.coupling.McAuthenticationManager;
import com.zalralix.coupling.protocol.pane.response.McPaneDataResponse;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceRequestHandler;
import com.zalralix.coupling.protocol.workspace.response.McWorkspaceDataResponse;
import com.zalralix.coupling.protocol.workspace.response.McWorkspacePaneDataResponse;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.security.PrivilegedExceptionAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McWorkspaceDataRequestAction implements PrivilegedExceptionAction<MiWorkspaceDataResponse> {

	private final static Logger logger = LoggerFactory
			.getLogger(McWorkspaceDataRequestAction.class);

	private final MiWorkspaceDataRequest request;
	private final MiContextCallbackHandler contextCallback;

	public McWorkspaceDataRequestAction(final MiWorkspaceDataRequest request, final MiContextCallbackHandler contextCallback) {
		this.request = request;
		this.contextCallback = contextCallback;
	}

	@Override
	public MiWorkspaceDataResponse run() throws Exception {
		// Set to false when the pane request is interrupted or denied access; the root read is
		// then skipped, but pane responses are still collected and returned with the flag false.
		boolean isRequestSuccessful = true;
		final McWorkspaceRequestHandler requestHandler = new McWorkspaceRequestHandler(request.getRequestTree(), contextCallback);
		final MiList<MiWorkspaceDataResponse.MiWorkspacePaneDataResponse> workspacePaneDataResponses = McTypeSafe.arrayList();
		try {
			final MiOpt<MiPaneDataRequest> paneRequest = request.getPaneRequest();
			if (paneRequest.isDefined()) {
				try {
					final MiSet<MiKey> loginRules = request.getLoginRules();
					McAuthenticationManager.get().applyLoginRules(loginRules);
					paneRequest.get().execute(requestHandler);
				} catch (final McInvalidPrincipalException ipe) {
					throw ipe;
				} catch (final McInterruptedException ie) {
					isRequestSuccessful = false;
				} catch (final McAccessDeniedException e) {
					isRequestSuccessful = false;
				}
			}
			if (isRequestSuccessful) {
				final MiIdentifier rootPaneId = requestHandler.getRootNode().getId();
				// No restriction is applied, so the read starts at the root pane with nothing
				// filtered out.
				final MiOpt<MiRestriction> restriction = McOpt.none();
				requestHandler.read(rootPaneId, restriction);
			}
		} finally {
			// Collecting is wrapped separately so a failure here cannot keep the handler from
			// being closed below.
			try {
				workspacePaneDataResponses.addAll(getPaneDataResponses(requestHandler));
			} catch (final Exception e) {
				if ( logger.isDebugEnabled() ) {
					logger.debug("An error occurred gathering pane data responses", e);
				}
			}
			try {
				requestHandler.close();
			} catch (final Exception e) {
				if ( logger.isDebugEnabled() ) {
					logger.debug("An error occurred closing the workspace request handler", e);
				}
			}
		}
		// Reached only when no exception left the try block; if collecting failed, the list may be
		// empty or partly filled.
		return new McWorkspaceDataResponse(workspacePaneDataResponses, request.getId(), isRequestSuccessful);
	}

	private MiList<MiWorkspaceDataResponse.MiWorkspacePaneDataResponse> getPaneDataResponses(final MiWorkspaceRequestHandler requestHandler) {
		return new McPaneDataResponseCollector(requestHandler).getPaneDataResponses();
	}

	/**
	 * Inner class so it can read the outer request; the request id lookup map is built once, when
	 * the collector is constructed.
	 */
	private class McPaneDataResponseCollector {
		private final MiWorkspaceRequestHandler requestHandler;
		private final MiMap<MiIdentifier, MiSet<MiIdentifier>> paneRequestIdsByPaneId;

		McPaneDataResponseCollector(final MiWorkspaceRequestHandler requestHandler) {
			this.requestHandler = requestHandler;
			this.paneRequestIdsByPaneId = initializePaneRequestIdsByPaneId();
		}

		/**
		 * Without a pane request there are no request ids, so every pane then gets an empty id
		 * set.
		 */
		private MiMap<MiIdentifier, MiSet<MiIdentifier>> initializePaneRequestIdsByPaneId() {
			final MiOpt<MiPaneDataRequest> paneRequest = request.getPaneRequest();
			if (paneRequest.isDefined()) {
				return (paneRequest.get()).getRequestIdByPaneId();
			} else {
				return McTypeSafe.emptyMap();
			}
		}

		private MiList<MiWorkspaceDataResponse.MiWorkspacePaneDataResponse> getPaneDataResponses() {
			final MiList<MiWorkspaceDataResponse.MiWorkspacePaneDataResponse> result = McTypeSafe.arrayList();
			collectPaneDataResponses(requestHandler.getRootNode(), result);
			return result;
		}

		/**
		 * Depth-first and pre-order: a node's response comes before its children's. For a root R
		 * with children A (which has child A1) and B, the order is R, A, A1, B.
		 */
		private void collectPaneDataResponses(final MiWorkspaceRequestTreeNode treeNode, final MiList<MiWorkspaceDataResponse.MiWorkspacePaneDataResponse> responses) {
			final MiIdentifier paneId = treeNode.getId();
			final MiPaneDataValue paneDataValue = requestHandler.getPaneDataValue(paneId);
			final MiPaneDataResponse paneDataResponse = new McPaneDataResponse(getPaneRequestIds(paneId), paneDataValue);
			final McWorkspacePaneDataResponse workspacePaneDataResponse = new McWorkspacePaneDataResponse(paneId, paneDataResponse);
			responses.add(workspacePaneDataResponse);
			for (final MiWorkspaceRequestTreeNode childNode : treeNode.getChildNodes()) {
				collectPaneDataResponses(childNode, responses);
			}
		}

		/**
		 * A pane that no request asked for still gets a response, with an empty set of request
		 * ids.
		 */
		private MiSet<MiIdentifier> getPaneRequestIds(final MiIdentifier paneId) {
			return paneRequestIdsByPaneId.getElseTS(paneId, McTypeSafe.<MiIdentifier>emptySet());
		}
	}


}
