/*
 * Tests client model requests and the small client requests through McCouplingService for the
 * sample users alice and bob. A model request can ask for window requests, a workspace menu and
 * enumerations, and its response also carries general file resources, configuration data and
 * mailbox messages. The tests check which of these parts come back, which errors McTestClient
 * collects through its error callback, and how failures mark the response. State kept per user,
 * such as mailboxes, changed popups and system message scopes, is checked across several requests
 * on one logged-in context. One McClientCoupling is installed for the whole class before any test
 * runs.
 */
package com.zalralix.coupling.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.mailbox.McMailbox;
import com.zalralix.api.sysmsg.McSystemMessage;
import com.zalralix.coupling.McCouplingService;
import com.zalralix.coupling.McTestClient;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.client.response.MiEnumerationResponse;
import com.zalralix.coupling.protocol.client.response.MiWorkspaceMenuResponse;
import com.zalralix.coupling.protocol.clientconfigurationdata.McClientConfigurationDataRequest;
import com.zalralix.coupling.protocol.icons.McIconsRequest;
import com.zalralix.coupling.protocol.messages.McGetMessagesRequest;
import com.zalralix.coupling.protocol.messages.McSetMessageScopeRequest;
import com.zalralix.coupling.protocol.window.request.McWindowModelRequest;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceMonitorLogRequest;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceSpecRequest;
import com.zalralix.server.McSampleData;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.logger.MiMonitorLogData;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Client model requests and the small client requests through McCouplingService, for users of the
 * sample folder (alice in Sales, bob in Guests).
 */
class McClientCouplingTest {

	/**
	 * Each test instance gets its own service and its own clients, so their prompt counts and
	 * error lists start empty.
	 */
	private final McCouplingService service = new McCouplingService();
	private final McTestClient alice = new McTestClient(service, "alice", "secret");
	private final McTestClient bob = new McTestClient(service, "bob", "guest");

	@BeforeAll
	static void serverCoupling() {
		McClientCoupling.set(new McClientCoupling(true));
	}

	/**
	 * Builds one window request for the workspace CustomerOrders without a workspace id, the named
	 * menu for the same window id, and all enumerations.
	 */
	private static McClientModelRequest modelRequest(final MiIdentifier windowId, final String menu) {
		final McWindowModelRequest windowRequest = new McWindowModelRequest();
		windowRequest.addWorkspaceRequest(McOpt.none(), new McWorkspaceSpecRequest(McKey.key("CustomerOrders")));
		final McClientModelRequest request = new McClientModelRequest();
		request.addWindowRequest(windowId, windowRequest);
		request.addWorkspaceMenuRequest(windowId, McKey.key(menu));
		request.addAllEnumerationsRequest();
		return request;
	}

	/**
	 * Flattens the popup values of every enumeration response into one list.
	 */
	private static List<McPopupDataValue> enumerations(final MiClientCouplingResponse response) {
		final List<McPopupDataValue> values = new ArrayList<>();
		for (final MiEnumerationResponse enumerationResponse : response.getEnumerationResponses()) {
			values.addAll(enumerationResponse.getEnumerations());
		}
		return values;
	}

	/**
	 * Resource descriptors as strings, in the order the resources come.
	 */
	private static List<String> names(final MiList<McFileResource> resources) {
		return resources.stream().map(r -> r.getDescriptor().asString()).toList();
	}

	@Test
	void clientModelRequestReturnsWindowMenuConfigurationFilesAndEnumerations() throws Exception {
		final MiIdentifier windowId = new McIdentifier();

		final MiClientCouplingResponse response = alice.request(alice.loggedIn(), modelRequest(windowId, "MainMenu"));

		assertTrue(response.isOk());
		assertEquals(List.of(), alice.errors);
		// The window response is keyed by the window id the request used.
		assertEquals(windowId, response.getWindowResponses().iterator().next().getKey());
		final MiWorkspaceMenuResponse menu = response.getMenuResponses().iterator().next();
		assertEquals(windowId, menu.getWindowId());
		assertTrue(menu.getMenuSpec().toString().contains("Customer orders -> CustomerOrders"), menu.getMenuSpec().toString());
		// Only the first MCSL resource is checked, while the MCPL list must hold exactly the
		// client preference file.
		assertEquals("CouplingConfiguration.mcsl", names(response.getGeneralFileResources().getTS(MeResourceType.MCSL)).get(0));
		assertEquals(List.of("ClientPreference.mcpl"), names(response.getGeneralFileResources().getTS(MeResourceType.MCPL)));
		final List<McPopupDataValue> popups = enumerations(response);
		assertTrue(popups.contains(McPopupDataValue.create(McKey.key("GroupNameType"), McLiteralName.create("Sales"))), popups.toString());
		// the popup container Priority (records/Priority.csv) adds its nil value
		assertTrue(popups.contains(McPopupDataValue.create(McKey.key("Priority"), McLiteralName.create(""))), popups.toString());
		assertTrue(response.getConfigurationData().get().toString().contains("client.locale=en"));
		// the response goes over the wire
		McTestClient.copy(response);
	}

	@Test
	void missingClientPreferenceIsNoError(@TempDir final Path sample) throws Exception {
		final Path original = McSampleData.dir();
		// Files.walk visits each directory before its entries, so copy creates directories before
		// the files that go into them.
		try (Stream<Path> files = Files.walk(original)) {
			for (final Path file : (Iterable<Path>)files::iterator) {
				if (!file.getFileName().toString().equals("ClientPreference.mcpl")) {
					// Each path is rebuilt under the temporary folder from its path relative to
					// the sample folder.
					copy(file, sample.resolve(original.relativize(file).toString()));
				}
			}
		}
		// The login runs before the property is set, so it reads the default sample folder.
		final MiClientContext context = alice.loggedIn();
		final McClientModelRequest request = new McClientModelRequest();
		request.addWorkspaceMenuRequest(new McIdentifier(), McKey.key("MainMenu"));

		System.setProperty("zalralix.sample.dir", sample.toString());
		final MiClientCouplingResponse response;
		try {
			response = alice.request(context, request);
		} finally {
			// Clearing the property in finally keeps the temporary folder from reaching any other
			// test, even when the request throws.
			System.clearProperty("zalralix.sample.dir");
		}

		// without window requests and errors the response is ok
		assertTrue(response.isOk());
		assertEquals(List.of(), alice.errors);
		assertTrue(response.getMenuResponses().iterator().hasNext());
		assertTrue(response.getGeneralFileResources().containsKeyTS(MeResourceType.MCSL));
		// MCSL resources still come back while MCPL ones are absent, and no error was reported.
		assertFalse(response.getGeneralFileResources().containsKeyTS(MeResourceType.MCPL));
	}

	private static void copy(final Path from, final Path to) throws IOException {
		// The root of the walk maps to the existing temporary folder, which createDirectories
		// accepts; Files.copy would throw if a file already existed at the target.
		if (Files.isDirectory(from)) {
			Files.createDirectories(to);
		} else {
			Files.copy(from, to);
		}
	}

	@Test
	void missingMenuIsReportedAndMarksTheResponseFailedWhileOtherPartsComeBack() throws Exception {
		final MiClientCouplingResponse response = alice.request(alice.loggedIn(), modelRequest(new McIdentifier(), "NoSuchMenu"));

		// The missing menu fails the response and reports exactly one error naming the menu.
		assertFalse(response.isOk());
		assertEquals(1, alice.errors.size());
		assertTrue(alice.errors.get(0).contains("NoSuchMenu"), alice.errors.get(0));
		// Only the menu response is missing: windows, enumerations and configuration data still
		// come back.
		assertFalse(response.getMenuResponses().iterator().hasNext());
		assertTrue(response.getWindowResponses().iterator().hasNext());
		assertFalse(enumerations(response).isEmpty());
		assertTrue(response.getConfigurationData().isDefined());
	}

	@Test
	void enumerationsComeOnlyWithAConnectedLeaseAndChangedPopupsOnlyWhenChanged() throws Exception {
		final McClientModelRequest enumerationsRequest = new McClientModelRequest();
		enumerationsRequest.addAllEnumerationsRequest();

		// no login: no server lease, so no enumerations and no error
		final MiClientCouplingResponse withoutUser = bob.request(service.createContext(), enumerationsRequest);
		assertFalse(withoutUser.getEnumerationResponses().iterator().hasNext());

		final MiClientContext context = bob.loggedIn();
		assertFalse(enumerations(bob.request(context, enumerationsRequest)).isEmpty());
		// nothing changed since: the changed-popup query adds no response
		assertFalse(bob.request(context, new McClientModelRequest()).getEnumerationResponses().iterator().hasNext());
		assertEquals(List.of(), bob.errors);
	}

	@Test
	void mailboxMessagesGoOutInOneResponseOnly() throws Exception {
		final MiClientContext context = bob.loggedIn();
		// The message is posted after the login, into bob's mailbox.
		McMailbox.forUser("bob").post("Your report is ready");

		final List<String> first = new ArrayList<>();
		bob.request(context, new McClientModelRequest()).getMailboxMessages().forEach(m -> first.add(m.toString()));
		assertEquals(List.of("Your report is ready"), first);
		// The first response took the message, so the next one carries no mailbox messages.
		assertFalse(bob.request(context, new McClientModelRequest()).getMailboxMessages().iterator().hasNext());
	}

	@Test
	void monitorLogRequestOfAWindowIsLogged() throws Exception {
		final AtomicBoolean logged = new AtomicBoolean();
		final McWindowModelRequest windowRequest = new McWindowModelRequest();
		windowRequest.addWorkspaceRequest(McOpt.opt(new McIdentifier()),
				new McWorkspaceMonitorLogRequest(McKey.key("CustomerOrders"), new MiIdentity.UUID(), MiMonitorLogData.lazy(() -> logged.getAndSet(true))));
		final McClientModelRequest request = new McClientModelRequest();
		request.addWindowRequest(new McIdentifier(), windowRequest);

		assertTrue(alice.request(alice.loggedIn(), request).isOk());
		assertTrue(logged.get());
	}

	@Test
	void iconsAndConfigurationDataRequestsReturnTheirResults() throws Exception {
		final MiClientContext context = alice.loggedIn();

		final MiList<McFileResource> icons = alice.request(context, new McIconsRequest());
		assertEquals(List.of("Logo.png"), names(icons));
		// The path is relative to the working directory, which must be the project folder.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/sample/resources/Logo.png")), icons.get(0).getContents());
		assertTrue(alice.request(context, new McClientConfigurationDataRequest()).toString().contains("client.rowsPerPage=50"));
	}

	@Test
	void messageRequestsReadAndMoveSystemMessagesPerUser() throws Exception {
		final MiClientContext context = bob.loggedIn();
		final MiSet<McSystemMessage> visible = bob.request(context, new McGetMessagesRequest());
		// bob sees two system messages at first; the one moved to scope ALL is no longer among
		// them.
		assertEquals(2, visible.size());
		final McSystemMessage dismissed = visible.iterator().next();

		assertTrue(bob.request(context, new McSetMessageScopeRequest(McSystemMessage.Scope.ALL, dismissed.getDigest())));

		assertEquals(1, bob.request(context, new McGetMessagesRequest()).size());
		// asking by digest searches all scopes
		assertEquals(Set.of(dismissed), bob.request(context, new McGetMessagesRequest(List.of(dismissed.getDigest()))));
	}
}
