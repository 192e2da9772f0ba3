/*
 * Tests that workspace-spec, pane-spec and foreign-key search-spec requests sent through a
 * logged-in test client come back as the expected typed responses. Most tests go through
 * request(), which logs a new McTestClient in on the shared service and runs one workspace request
 * with an optional workspace id. The helpers pane and layout build names, and layoutNames reduces
 * a pane spec to its set of layout keys so that results can be compared without regard to order.
 * The cache test skips request() and runs three pane spec requests inside one client request, so
 * that they share one callback handler.
 */
package com.zalralix.coupling.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.McCallException;
import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.cache.McCacheHandler;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.coupling.McCouplingService;
import com.zalralix.coupling.McTestClient;
import com.zalralix.coupling.protocol.pane.request.McPaneSpecRequest;
import com.zalralix.coupling.protocol.pane.response.McPaneSpecResponse;
import com.zalralix.coupling.protocol.workspace.McWorkspaceSpec;
import com.zalralix.coupling.protocol.workspace.request.McLayoutNamesMap;
import com.zalralix.coupling.protocol.workspace.request.McWorkspacePaneSpecRequest;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceSpecRequest;
import com.zalralix.coupling.protocol.workspace.response.McAdditionalWorkspacePaneResponse;
import com.zalralix.coupling.protocol.workspace.response.McWorkspaceAccessDeniedResponse;
import com.zalralix.coupling.protocol.workspace.response.McWorkspaceSpecResponse;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Workspace spec, pane spec and foreign-key search spec requests through McWindowCoupling, run
 * for a logged-in user of the sample folder (alice in Sales, bob in Guests).
 */
class McWorkspaceSpecRequestTest {

	private static final MiKey WORKSPACE = McKey.key("CustomerOrders");
	private static final MiContainerPaneName CUSTOMER_CARD = pane("Customer", MePaneType.CARD);
	/**
	 * ORDER_TABLE and ORDER_CARD share the Order container but differ in pane type, so they are
	 * distinct keys in the expected pane map.
	 */
	private static final MiContainerPaneName ORDER_TABLE = pane("Order", MePaneType.TABLE);
	private static final MiContainerPaneName ORDER_CARD = pane("Order", MePaneType.CARD);

	/**
	 * JUnit builds a new test instance for each test method by default, so each test gets its own
	 * service.
	 */
	private final McCouplingService service = new McCouplingService();

	private static MiContainerPaneName pane(final String container, final MePaneType type) {
		return McContainerPaneName.create(McContainerName.create(container), type);
	}

	/** Runs the workspace request in a window request for the logged-in user; returns its one response. */
	private MiWorkspaceResponse request(final String user, final String password, final MiOpt<MiIdentifier> workspaceId,
			final MiWorkspaceRequest workspaceRequest) throws Exception {
		// Each call creates and logs in a new client, so no session state carries over between
		// requests in one test.
		final McTestClient client = new McTestClient(service, user, password);
		return client.workspaceRequest(client.loggedIn(), workspaceId, workspaceRequest);
	}

	/**
	 * A HashSet drops duplicate keys and ignores their order; a pane spec with no layouts gives an
	 * empty set.
	 */
	private static Set<MiLayoutName> layoutNames(final MiPaneSpecResponse paneSpec) {
		final Set<MiLayoutName> names = new HashSet<>();
		for (final Map.Entry<MiLayoutName, MiDialogLayout> layout : paneSpec.getLayouts()) {
			names.add(layout.getKey());
		}
		return names;
	}

	private static MiLayoutName layout(final String name) {
		return McLayoutName.create(name);
	}

	@Test
	void specRequestReturnsEveryPaneOfTheWorkspaceAndItsSubWorkspaceWithLayoutsAndIncludes() throws Exception {
		final McWorkspaceSpecRequest specRequest = new McWorkspaceSpecRequest(WORKSPACE);
		final McWorkspaceSpecResponse response = assertInstanceOf(McWorkspaceSpecResponse.class,
				request("alice", "secret", McOpt.none(), specRequest));

		// The response echoes the id of the request it answers, which lets the client match the
		// two.
		assertEquals(specRequest.getId(), response.getRequestId());
		assertEquals(WORKSPACE, response.getWorkspaceName());
		// Mapping each pane to its layout names lets one equality check cover both which panes
		// came back and which layouts each carries. A repeated pane name would overwrite the
		// earlier entry.
		final Map<MiContainerPaneName, Set<MiLayoutName>> panes = new HashMap<>();
		for (final MiPaneSpecResponse paneSpec : response.getPaneSpecResponses()) {
			panes.put(paneSpec.getContainerPaneName(), layoutNames(paneSpec));
		}
		// Three panes are expected, each with exactly one layout; the Order card is not one of the
		// two top-level constants, which fits the sub-workspace named in the test.
		assertEquals(Map.of(CUSTOMER_CARD, Set.of(layout("Customer")), ORDER_TABLE, Set.of(layout("OrderTable")), ORDER_CARD, Set.of(layout("Order"))),
				panes);
		// The cast to the concrete type reaches the parsed container spec and layouts, and get()
		// expects the pane to be present.
		final McPaneSpecResponse customer = (McPaneSpecResponse)response.getPaneSpecResponse(CUSTOMER_CARD).get();
		assertEquals("Customer", customer.getSpec().getXContainer().getName());
		assertNotNull(customer.getLayout(layout("Customer")).getXmdml().getLayout().getPane());

		// The layout include CustomerAddress appears among the explicit includes, while the global
		// definitions appear only as an implicit include.
		final MiIncludeLayouts.MiNameMap includes = response.getIncludeLayoutMap();
		assertEquals(Set.of(layout("CustomerAddress")), includes.getExplicits().keySet());
		assertEquals(Set.of(McLayoutName.GLOBAL_DEFINITIONS), includes.getImplicits().keySet());
		assertNotNull(includes.getExplicits().get(layout("CustomerAddress")).getXmdml().getFragment().getDefine());

		// The workspace spec holds the primary workspace and can also resolve the OrderDetails
		// workspace by key.
		final McWorkspaceSpec workspaceSpec = (McWorkspaceSpec)response.getWorkspaceSpec();
		assertEquals(WORKSPACE, workspaceSpec.getPrimaryWorkspaceName());
		assertNotNull(workspaceSpec.getXWorkspace(McKey.key("OrderDetails")));

		// the response travels to the client serialized; the copy parses its definitions again
		final McWorkspaceSpecResponse copy = McTestClient.copy(response);
		// The copy must expose the same parsed layout, container name and workspace as the
		// original, which shows that the definitions survive the round trip.
		assertNotNull(((McPaneSpecResponse)copy.getPaneSpecResponse(CUSTOMER_CARD).get()).getLayout(layout("Customer")).getXmdml().getLayout());
		assertEquals("Customer", ((McPaneSpecResponse)copy.getPaneSpecResponse(CUSTOMER_CARD).get()).getSpec().getXContainer().getName());
		assertNotNull(((McWorkspaceSpec)copy.getWorkspaceSpec()).getXWorkspace(WORKSPACE));
	}

	@Test
	void userOfAGroupWithoutAccessGetsTheAccessDeniedResponse() throws Exception {
		final McWorkspaceSpecRequest specRequest = new McWorkspaceSpecRequest(WORKSPACE);
		// A new workspace id is passed in so the check below can show that the denial response
		// echoes that same id back.
		final MiOpt<MiIdentifier> replaced = McOpt.opt(new McIdentifier());

		final McWorkspaceAccessDeniedResponse response = assertInstanceOf(McWorkspaceAccessDeniedResponse.class,
				request("bob", "guest", replaced, specRequest));

		assertEquals(specRequest.getId(), response.getRequestId());
		assertEquals(replaced, response.getWorkspaceId());
	}

	@Test
	void unknownWorkspaceReportsTheMissingResource() {
		// The request runs inside a lambda so the thrown exception can be captured, and its
		// message must name the missing workspace key.
		final McResourceNotFoundException error = assertThrows(McResourceNotFoundException.class,
				() -> request("alice", "secret", McOpt.none(), new McWorkspaceSpecRequest(McKey.key("NoSuchWorkspace"))));
		assertTrue(error.getMessage().contains("NoSuchWorkspace"), error.getMessage());
	}

	@Test
	void paneSpecRequestReturnsTheOnePaneForItsWorkspacePane() throws Exception {
		final MiIdentifier workspacePaneId = new McIdentifier();
		// The workspace pane id passed in must come back on the single pane spec; the trailing
		// empty set is passed as the request's set argument.
		final McAdditionalWorkspacePaneResponse response = assertInstanceOf(McAdditionalWorkspacePaneResponse.class, request("alice", "secret",
				McOpt.opt(new McIdentifier()),
				McWorkspacePaneSpecRequest.createPaneRequest(WORKSPACE, CUSTOMER_CARD, layout("Customer"), workspacePaneId, McTypeSafe.createHashSet())));

		// Only the first pane spec is read, because this request is expected to yield just the one
		// pane.
		final MiAdditionalWorkspacePaneResponse.MiPaneSpec paneSpec = response.getPaneSpecResponses().iterator().next();
		assertEquals(workspacePaneId, paneSpec.getWorkspacePaneId());
		assertEquals(CUSTOMER_CARD, paneSpec.getPaneSpecResponse().getContainerPaneName());
		assertEquals(Set.of(layout("Customer")), layoutNames(paneSpec.getPaneSpecResponse()));
		assertEquals(Set.of(layout("CustomerAddress")), response.getIncludeLayoutMap().getExplicits().keySet());
	}

	@Test
	void paneSpecRequestForAMissingLayoutFails() {
		// Asking the Order card pane for a layout that does not exist ends in McCallException
		// rather than in an empty response.
		assertThrows(McCallException.class, () -> request("alice", "secret", McOpt.opt(new McIdentifier()),
				McWorkspacePaneSpecRequest.createPaneRequest(WORKSPACE, ORDER_CARD, layout("NoSuchLayout"), new McIdentifier(), McTypeSafe.createHashSet())));
	}

	/** A popup foreign key of Order's card searching the OrderStatus enumeration. */
	private static final class PopupForeignKey implements MiForeignKeyDescriptor {
		/**
		 * Serialization needs this id, since the descriptor is an MiForeignKeyDescriptor carried
		 * inside the request.
		 */
		private static final long serialVersionUID = 1L;

		@Override
		public MiKey getName() {
			return McKey.key("Status");
		}

		@Override
		public MiContainerPaneName getHostContainerPaneName() {
			return ORDER_CARD;
		}

		/**
		 * The search pane is the filter pane of the OrderStatus container, and the search test
		 * expects exactly this name on the returned pane spec.
		 */
		@Override
		public MiContainerPaneName getSearchContainerPaneName() {
			return pane("OrderStatus", MePaneType.FILTER);
		}

		@Override
		public boolean isPopup() {
			return true;
		}

		@Override
		public boolean isEnabled(final MiOpt<MiRecordValue> record) {
			return true;
		}

		/**
		 * Throws if called, so any use of key values while the search spec is built shows up as an
		 * exception.
		 */
		@Override
		public MiDataValueMap getKeyDataValues(final MiDataValueMap parentRecord, final boolean includeSwitchFields) {
			throw new UnsupportedOperationException();
		}
	}

	@Test
	void popupForeignKeySearchSpecRequestReturnsTheSearchPaneWithAGeneratedFilterLayout() throws Exception {
		final MiIdentifier workspacePaneId = new McIdentifier();
		// The layout name is built from null, and the response still carries one layout named
		// after the search container, OrderStatus, with a filter pane in it.
		final McAdditionalWorkspacePaneResponse response = assertInstanceOf(McAdditionalWorkspacePaneResponse.class,
				request("alice", "secret", McOpt.opt(new McIdentifier()), McWorkspacePaneSpecRequest.createSearchPaneRequest(WORKSPACE, ORDER_CARD,
						layout(null), workspacePaneId, McTypeSafe.createHashSet(), new PopupForeignKey())));

		final MiPaneSpecResponse paneSpec = response.getPaneSpecResponses().iterator().next().getPaneSpecResponse();
		assertEquals(pane("OrderStatus", MePaneType.FILTER), paneSpec.getContainerPaneName());
		assertEquals(Set.of(layout("OrderStatus")), layoutNames(paneSpec));
		final MiDialogLayout generated = ((McPaneSpecResponse)paneSpec).getLayout(layout("OrderStatus"));
		assertNotNull(generated.getXmdml().getLayout().getFilterPane());
		// The generated filter layout leaves the global definitions as the only implicit include.
		assertEquals(Set.of(McLayoutName.GLOBAL_DEFINITIONS), response.getIncludeLayoutMap().getImplicits().keySet());
	}

	@Test
	void paneSpecIsServedFromTheCacheUntilTheCacheIsInvalidated() throws Exception {
		// The requested layout set holds only OrderTable, and all three pane requests reuse it.
		final McLayoutNamesMap.McLayoutNameSet layouts = new McLayoutNamesMap.McLayoutNameSet();
		layouts.add(layout("OrderTable"));
		// All three requests and the cache invalidation run inside one client request, so they
		// share the same callback handler.
		final MiClientRequest<McPaneSpecResponse[]> request = context -> {
			final MiCallbackHandler callback = context.getCallbackHandler();
			final McPaneSpecResponse first = (McPaneSpecResponse)new McPaneSpecRequest(ORDER_TABLE, layouts).execute(callback);
			final McPaneSpecResponse second = (McPaneSpecResponse)new McPaneSpecRequest(ORDER_TABLE, layouts).execute(callback);
			// Invalidating with no option given must discard the cached spec, so the third request
			// builds a new resource.
			McCacheHandler.invalidate(McOpt.none());
			final McPaneSpecResponse third = (McPaneSpecResponse)new McPaneSpecRequest(ORDER_TABLE, layouts).execute(callback);
			return new McPaneSpecResponse[] { first, second, third };
		};
		final McTestClient client = new McTestClient(service, "alice", "secret");

		final McPaneSpecResponse[] responses = client.request(client.loggedIn(), request);

		// An identical resource instance shows that the second request was served from the cache
		// instead of being rebuilt.
		assertSame(responses[0].getSpec().getResource(), responses[1].getSpec().getResource());
		assertNotSame(responses[1].getSpec().getResource(), responses[2].getSpec().getResource());
		// After invalidation the rebuilt spec must still describe the Order container.
		assertEquals("Order", responses[2].getSpec().getXContainer().getName());
	}
}
