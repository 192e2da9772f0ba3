/*
 * Collects the parts of one client request and replays them to a dispatcher: window requests and
 * workspace menu requests, each paired with a window identifier, plus optional global-definitions
 * and all-enumerations requests. Callers fill it through the add methods, which also merge each
 * added request's login rules into this one. execute then sends the whole request through the
 * client coupling together with the context's callback handler. The nested classes are the menu
 * and all-enumerations request types.
 */
package com.zalralix.coupling.protocol.client.request;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.common.request.McRequest;
import com.zalralix.coupling.client.McClientCoupling;
import com.zalralix.coupling.protocol.client.MiClientCoupling;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.McMapping;
import com.zalralix.util.tuples.MiMapping;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * A request bundling window model requests, workspace menu requests and other client-level requests
 */
public final class McClientModelRequest extends McRequest implements MiClientModelRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * The lists keep insertion order, and dispatch replays their entries in that order, duplicates
	 * included.
	 */
	private final MiList<MiMapping<MiIdentifier, MiWindowModelRequest>> windowRequests = McTypeSafe.createArrayList();
	private final MiList<MiMapping<MiIdentifier, MiWorkspaceMenuRequest>> menuRequests = McTypeSafe.createArrayList();
	private final MiOpt<MiGlobalLayoutDefinitionsRequest> globalDefinitionsRequest = McOpt.none();
	/**
	 * Set by addAllEnumerationsRequest; calling that twice still leads to a single dispatch call.
	 */
	private MiOpt<MiAllEnumerationsRequest> allEnumerationsRequest = McOpt.none();

	@Override
	public void dispatch(MiDispatcher dispatcher) {
		// Dispatch order is all window requests, then all menu requests, then the optional
		// requests.
		for(MiMapping<MiIdentifier, MiWindowModelRequest> windowRequest : windowRequests) {
			dispatcher.windowRequest(windowRequest.getKey(), windowRequest.getData());
		}
		for(MiMapping<MiIdentifier, MiWorkspaceMenuRequest> menuRequest : menuRequests) {
			dispatcher.menuRequest(menuRequest.getKey(), menuRequest.getData());
		}
		if(globalDefinitionsRequest.isDefined()) {
			dispatcher.globalDefinitionsRequest(globalDefinitionsRequest.get());
		}
		if(allEnumerationsRequest.isDefined()) {
			// Only presence matters: the enumerations request carries no data, so the dispatcher
			// gets no argument.
			dispatcher.allEnumerationsRequest();
		}
	}

	public MiOpt<MiGlobalLayoutDefinitionsRequest> getGlobalDefinitionsRequest() {
		return globalDefinitionsRequest;
	}

	public MiOpt<MiAllEnumerationsRequest> getAllEnumerationsRequest() {
		return allEnumerationsRequest;
	}

	public MiList<MiMapping<MiIdentifier, MiWindowModelRequest>> getWindowRequests() {
		return McTypeSafe.unmodifiableList(windowRequests);
	}

	public MiList<MiMapping<MiIdentifier, MiWorkspaceMenuRequest>> getMenuRequests() {
		return McTypeSafe.unmodifiableList(menuRequests);
	}

	public String getRequestDescription() {
		return toString();
	}

	@Override
	public MiClientCouplingResponse execute(MiClientContext context) throws Exception {
		// The coupling is looked up on each call, and only the callback handler is taken from the
		// context.
		final MiClientCoupling clientCoupling = McClientCoupling.get();
		return clientCoupling.doClientRequest(this, context.getCallbackHandler());
	}

	public void addWindowRequest(MiIdentifier windowId, MiWindowModelRequest request) {
		windowRequests.add(new McMapping<>(windowId, request));
		// The window request's login rules become part of this request's rules.
		addLoginRules(request.getLoginRules());
	}

	public void addWorkspaceMenuRequest(MiIdentifier windowId, MiKey menuSpec) {
		// The menu request is built from the key, and its login rules are collected before it is
		// stored with the window identifier.
		final McWorkspaceMenuRequest workspaceMenuRequest = new McWorkspaceMenuRequest(menuSpec);
		addLoginRules(workspaceMenuRequest.getLoginRules());
		menuRequests.add(new McMapping<MiIdentifier, MiWorkspaceMenuRequest>(windowId, workspaceMenuRequest));
	}

	public void addAllEnumerationsRequest() {
		allEnumerationsRequest = McOpt.opt(new McAllEnumerationsRequest());
	}

	@Override
	public String toString() {
		// The all-enumerations request is left out of this text, which getRequestDescription also
		// returns.
		return String.format("Client Model Request<window-req: %s, menu-req: %s, global-def-req: %s>", windowRequests, menuRequests, globalDefinitionsRequest);
	}

	/**
	 * Carries only the menu key, fixed at construction.
	 */
	public static class McWorkspaceMenuRequest extends McRequest implements MiWorkspaceMenuRequest {

		private static final long serialVersionUID = 1L;
		private final MiKey menuSpec;

		public McWorkspaceMenuRequest(MiKey menuSpec) {
			this.menuSpec = menuSpec;
		}

		@Override
		public String toString() {
			return new StringBuilder("WorkspaceMenuRequest<>:").append(menuSpec).toString();
		}

		@Override
		public MiKey getMenuSpec() {
			return menuSpec;
		}

	}

	/**
	 * Holds no state; its presence in allEnumerationsRequest is the whole signal.
	 */
	static final class McAllEnumerationsRequest extends McRequest implements MiAllEnumerationsRequest {

		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			return "McAllEnumerationsRequest<>:";
		}

	}

}
