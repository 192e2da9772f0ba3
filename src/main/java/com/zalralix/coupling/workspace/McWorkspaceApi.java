/*
 * Serves three kinds of workspace requests (data, full workspace spec and one added pane spec),
 * each inside a monitor log entry that records the workspace name and, for data requests, lazily
 * the pane request description and pane names. A spec request first checks the user's groups
 * against an access checker and returns an access-denied response if refused. Otherwise it
 * resolves the workspace coupling spec, runs a pane spec request for each pane, gathers their
 * include layout names and loads those layouts from the caching resource provider. A pane spec
 * request follows the same pane-then-layouts path for a single pane, and the callback given at
 * construction is handed to every data action and pane spec request.
 */
package com.zalralix.coupling.workspace;

import com.zalralix.api.McCallException;
import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.MiCouplingBackend;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.api.cache.McCachingResourceProvider;
import com.zalralix.api.callbacks.MiContextCallbackHandler;
import com.zalralix.api.data.datavalue.MiLiteralName;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.McIncludeLayouts;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.request.MiPaneSpecRequest;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.parsers.mcsl.access.MiWorkspaceAccessChecker;
import com.zalralix.api.security.McInvalidPrincipalException;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MiWorkspaceApi;
import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.api.workspace.request.MiWorkspaceDataRequest;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.MiWorkspaceSpecRequest;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.coupling.protocol.pane.request.McLayoutRequestHandler;
import com.zalralix.coupling.protocol.pane.request.McPaneSpecRequest;
import com.zalralix.coupling.protocol.workspace.response.McAdditionalWorkspacePaneResponse;
import com.zalralix.coupling.protocol.workspace.response.McWorkspaceAccessDeniedResponse;
import com.zalralix.coupling.protocol.workspace.response.McWorkspaceSpecResponse;
import com.zalralix.coupling.workspace.local.McWorkspaceAccessUtil;
import com.zalralix.coupling.workspace.local.McWorkspaceDataRequestAction;
import com.zalralix.coupling.workspace.local.McWorkspaceResolver;
import com.zalralix.coupling.workspace.local.MiWorkspaceCouplingSpec;
import com.zalralix.coupling.workspace.local.couplingspec.MiLayoutNameSet;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.logger.McMonitorLogger;
import com.zalralix.util.logger.MiMonitorLogData;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class McWorkspaceApi implements MiWorkspaceApi {

	/**
	 * Static, so one logger serves all instances.
	 */
	private final static McMonitorLogger monitorLogger = new McMonitorLogger();
	/**
	 * Keys under which request details are attached to each log entry.
	 */
	private final static String WS_NAME = "WorkspaceName";
	private final static String PANE_REQUEST = "PaneRequest";
	private final static String PANE_NAMES = "PaneNames";

	private final MiContextCallbackHandler contextCallback;

	public McWorkspaceApi(final MiContextCallbackHandler contextCallback) {
		this.contextCallback = contextCallback;
	}

	@Override
	public MiWorkspaceDataResponse handleDataRequest(final MiWorkspaceDataRequest request) throws McCallException {
		// The entry is closed by try-with-resources after both a return and a throw; the inner try
		// marks it as failed first.
		try (McMonitorLogger.LogEntry entry = logEntry("Workspace:Data", request)) {
			try {
				final McWorkspaceDataRequestAction action = new McWorkspaceDataRequestAction(request, this.contextCallback);
				return action.run();
			} catch (final McCallException e) {
				entry.error(e);
				throw e;
			} catch (final McInvalidPrincipalException e) {
				entry.error(e);
				throw e;
			} catch (final Throwable e) {
				entry.error(e);
				throw McCallException.createFrom(e, "Workspace data request failed");
			}
		}
	}

	@Override
	public MiWorkspaceResponse doStaticDataRequest(final MiKey workspaceName, final MiOpt<MiIdentifier> replaceWorkspaceId,
			final MiWorkspaceSpecRequest request) throws McCallException {
		try (McMonitorLogger.LogEntry entry = logEntry("Workspace:Spec", request)) {
			try {
				return createWorkspaceSpecResponse(replaceWorkspaceId, request);
			} catch (final Throwable e) {
				entry.error(e);
				throw e;
			}
		}
	}

	@Override
	public MiAdditionalWorkspacePaneResponse doWorkspacePaneSpecRequest(final MiWorkspacePaneSpecRequest couplingRequest,
			final MiCouplingBackend couplingBackend) throws McCallException {
		try (McMonitorLogger.LogEntry entry = logEntry("Workspace:PaneSpec", couplingRequest)) {
			try {
				// The resource provider is fetched on each call rather than kept in a field.
				final MiResourceProvider resourceProvider = McCachingResourceProvider.getResourceProvider();
				// Executed with the shared callback; on the window path the workspace and request
				// ids were set on it just before this call.
				final MiPaneSpecResponse paneSpecResponse = couplingRequest.getPaneSpecRequest().execute(this.contextCallback);
				final MiIncludeLayouts.MiNameSet includeLayoutNames = paneSpecResponse.extractIncludeLayoutNames();
				final MiIncludeLayouts.MiNameMap includeLayoutMap = loadDialogLayouts(includeLayoutNames, resourceProvider);
				// The added pane response is keyed by the coupling request's id, and the pane spec
				// below by the workspace pane id.
				final McAdditionalWorkspacePaneResponse additionalWorkspacePaneResponse = new McAdditionalWorkspacePaneResponse(couplingRequest.getId());
				additionalWorkspacePaneResponse.addPaneSpec(couplingRequest.getWorkspacePaneId(), paneSpecResponse, includeLayoutMap);
				return additionalWorkspacePaneResponse;
			} catch (final Exception e) {
				entry.error(e);
				throw McCallException.createFrom(e);
			}
		}
	}

	private MiWorkspaceResponse createWorkspaceSpecResponse(final MiOpt<MiIdentifier> replaceWorkspaceId, final MiWorkspaceSpecRequest request)
			throws McCallException {
		// A refused user gets a response carrying only the replace id and request id; no spec is
		// resolved or loaded.
		if (hasAccessToWorkspace(request.getWorkspaceName())) {
			return doCreateWorkspaceSpecResponse(replaceWorkspaceId, request);
		} else {
			return new McWorkspaceAccessDeniedResponse(replaceWorkspaceId, request.getId());
		}
	}

	/**
	 * The access checker and user groups both come from McWorkspaceAccessUtil, and the decision is
	 * left entirely to the checker.
	 */
	private boolean hasAccessToWorkspace(final MiKey workspaceName) {
		final MiWorkspaceAccessChecker accessChecker = McWorkspaceAccessUtil.getAccessChecker();
		final Iterable<MiLiteralName> groups = McWorkspaceAccessUtil.getUserGroups();
		return accessChecker.hasAccess(groups, workspaceName);
	}

	private MiWorkspaceSpecResponse doCreateWorkspaceSpecResponse(final MiOpt<MiIdentifier> replaceWorkspaceId, final MiWorkspaceSpecRequest request)
			throws McCallException {
		final MiKey workspaceName = request.getWorkspaceName();

		final MiResourceProvider resourceProvider = McCachingResourceProvider.getResourceProvider();

		// Determine from which panes we need to retrieve the pane specifications
		final MiWorkspaceCouplingSpec workspaceSpec = getWorkspaceSpec(workspaceName, resourceProvider);
		// The pane name set drives which pane spec requests are made; the layout map supplies the
		// layout names for each pane.
		final MiSet<MiContainerPaneName> paneNamesToRequest = workspaceSpec.getPaneNames();
		final MiWorkspaceCouplingSpec.MiLayoutNamesMap dialogToLayoutsMap = workspaceSpec.getLayoutNamesMap();

		// Fetch the pane specification for all dialogs in the workspace
		final MiList<MiPaneSpecResponse> paneSpecResponses = McTypeSafe.createArrayList();
		// Include layout names from every pane go into one name set, so all layouts are loaded in
		// a single pass after the loop instead of once per pane.
		final MiIncludeLayouts.MiNameSet includeLayoutNames = new McIncludeLayouts.McNameSet();
		// Pane spec responses are kept in the iteration order of the pane name set; an exception
		// from any pane ends the loop and the whole request.
		for (final MiContainerPaneName name : paneNamesToRequest) {
			final MiLayoutNameSet layoutNames = dialogToLayoutsMap.getTS(name);
			final MiPaneSpecResponse paneSpecResponse = createPaneSpecResponse(name, layoutNames);
			final MiIncludeLayouts.MiNameSet paneIncludeLayoutNames = paneSpecResponse.extractIncludeLayoutNames();
			includeLayoutNames.addAll(paneIncludeLayoutNames);
			paneSpecResponses.add(paneSpecResponse);
		}

		final MiIncludeLayouts.MiNameMap includeLayoutMap = loadDialogLayouts(includeLayoutNames, resourceProvider);

		// No workspace layout is sent with the response
		final MiWorkspaceLayout wsLayout = null;

		// The response carries the client spec from the resolved workspace spec and echoes
		// replaceWorkspaceId and the request id.
		return new McWorkspaceSpecResponse(workspaceName, workspaceSpec.getClientSpec(), wsLayout, paneSpecResponses, includeLayoutMap, replaceWorkspaceId,
				request.getId());
	}

	private MiPaneSpecResponse createPaneSpecResponse(final MiContainerPaneName containerPaneName, final MiLayoutNameSet layoutNames) throws McCallException {
		try {
			final MiPaneSpecRequest paneSpecRequest = new McPaneSpecRequest(containerPaneName, layoutNames);
			return paneSpecRequest.execute(this.contextCallback);
		} catch (final Exception e) {
			// Any exception from building or running the pane request, McCallException included,
			// is passed to McCallException.createFrom together with a new "Could not open
			// container." exception wrapping it.
			throw McCallException.createFrom(e, new McCallException("Could not open container.", e));
		}
	}

	private MiWorkspaceCouplingSpec getWorkspaceSpec(final MiKey workspaceName, final MiResourceProvider resourceProvider) throws McCallException {
		// A new resolver is made per call, and resolve must run before getWorkspaceSpec reads its
		// result.
		final McWorkspaceResolver workspaceResolver = new McWorkspaceResolver(resourceProvider);
		workspaceResolver.resolve(workspaceName);
		return workspaceResolver.getWorkspaceSpec();
	}

	private MiIncludeLayouts.MiNameMap loadDialogLayouts(final MiIncludeLayouts.MiNameSet layoutNames, final MiResourceProvider resourceProvider)
			throws McResourceNotFoundException {
		// Implicit names are loaded before explicit ones and stored under separate put methods; an
		// empty name set yields an empty map, and a McResourceNotFoundException thrown while
		// loading one layout ends the whole load.
		final MiIncludeLayouts.MiNameMap dialogLayouts = new McIncludeLayouts.McMap();
		for (final MiLayoutName implicitIncludedLayoutName : layoutNames.getImplicits()) {
			final McFileResource layoutResource = McLayoutRequestHandler.getLayout(implicitIncludedLayoutName, resourceProvider);
			final MiDialogLayout dialogLayout = McDialogLayout.create(layoutResource);
			dialogLayouts.putImplicit(implicitIncludedLayoutName, dialogLayout);
		}
		for (final MiLayoutName explicitIncludedLayoutName : layoutNames.getExplicits()) {
			final McFileResource layoutResource = McLayoutRequestHandler.getLayout(explicitIncludedLayoutName, resourceProvider);
			final MiDialogLayout dialogLayout = McDialogLayout.create(layoutResource);
			dialogLayouts.putExplicit(explicitIncludedLayoutName, dialogLayout);
		}
		return dialogLayouts;
	}

	private McMonitorLogger.LogEntry logEntry(final String name, final MiWorkspaceRequest wsRequest) {
		// The pane details below come only from this cast option; when it is empty, both lazy
		// values fall back to an empty string.
		final MiOpt<MiWorkspaceDataRequest> wsDataRequest = McClassUtil.castOpt(MiWorkspaceDataRequest.class, wsRequest);
		// Pane description and names are wrapped as lazy values so their text is built only when
		// the log data is read.
		return monitorLogger.entry(name)
				.info(WS_NAME, wsRequest.getWorkspaceName())
				.info(PANE_REQUEST,
						MiMonitorLogData.lazy(() -> paneRequestDescription(wsDataRequest)))
				.info(PANE_NAMES,
						MiMonitorLogData.lazy(() -> paneNames(wsDataRequest)))
				.enter();
	}

	/**
	 * Yields an empty string when there is no data request or the data request has no pane
	 * request.
	 */
	private static final String paneRequestDescription(final MiOpt<MiWorkspaceDataRequest> request) {
		return request.flatMap(r -> r.getPaneRequest())
				.map(r -> r.getRequestDescription())
				.getElse("");
	}

	/**
	 * Lists the container pane name of each node in the request tree; for example, nodes for panes
	 * A and B give "[A, B]" through List.toString.
	 */
	private static final String paneNames(final MiOpt<MiWorkspaceDataRequest> request) {
		return request
				.map(r -> StreamSupport.stream(r.getRequestTree().spliterator(), false)
						.map(n -> n.getContent().getContainerPaneName().asString())
						.collect(Collectors.toList()).toString())
				.getElse("");
	}

}
