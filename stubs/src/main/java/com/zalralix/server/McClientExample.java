package com.zalralix.server;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.workspace.response.MiWorkspaceResponse;
import com.zalralix.coupling.MiContextResponse;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.handshake.client.McHandshakeClient;
import com.zalralix.coupling.protocol.McCouplingServiceFactoryExtensionPoint;
import com.zalralix.coupling.protocol.MiCouplingServiceFactory;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.client.response.MiEnumerationResponse;
import com.zalralix.coupling.protocol.client.response.MiWorkspaceMenuResponse;
import com.zalralix.coupling.protocol.credentials.McLoginRequest;
import com.zalralix.coupling.protocol.window.request.McWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.coupling.protocol.workspace.request.McWorkspaceSpecRequest;
import com.zalralix.coupling.protocol.workspace.response.McWorkspaceSpecResponse;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

/**
 * Stand-in for the desktop client host's part of the coupling: fetches the handshake, connects
 * with the coupling-service factory contributed to McCouplingServiceFactoryExtensionPoint, logs
 * in, sends one client model request (menu, all enumerations, a workspace spec) and prints what
 * comes back. Arguments: host, port, user, password.
 */
public final class McClientExample {

	private static final MiKey LOGIN_RULE = McKey.key("ZalralixLogin");
	private static final MiKey MENU = McKey.key("MainMenu");
	private static final MiKey WORKSPACE = McKey.key("CustomerOrders");

	private final PrintStream out;

	public McClientExample(final PrintStream out) {
		this.out = out;
	}

	/**
	 * The client's callback handler: answers the login prompt and prints errors the server
	 * reports. Remote, so the server calls it back over the connection.
	 */
	private final class Client implements MiCallbackHandler {

		private final String user;
		private final String password;

		Client(final String user, final String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> method) {
			if (method instanceof McCallbackMethod.McErrorCallback) {
				McClientExample.this.out.println("Server reported: " + ((McCallbackMethod.McErrorCallback) method).getMessage());
			} else if (method instanceof McLoginCallback) {
				final Callback[] callbacks = ((McLoginCallback) method).getCallbacks();
				for (final Callback callback : callbacks) {
					if (callback instanceof NameCallback) {
						((NameCallback) callback).setName(this.user);
					} else if (callback instanceof PasswordCallback) {
						((PasswordCallback) callback).setPassword(this.password.toCharArray());
					}
				}
				return McOpt.unsafecast(McOpt.opt(callbacks));
			}
			return McOpt.none();
		}
	}

	/**
	 * Runs the whole path and prints the results.
	 *
	 * @return the response to the client model request
	 * @throws McCallException the server's error, e.g. for a wrong password
	 */
	public MiClientCouplingResponse run(final String host, final int port, final String user, final String password) throws Exception {
		final McHandshake handshake = new McHandshakeClient(host, port, false).receiveHandshake();
		final MiCouplingServiceFactory factory = factory();
		try {
			final MiCouplingService service = factory.createServiceForClient(host, port, new McHandshakeResponse(handshake, new ArrayList<>()));
			this.out.println("Connected to " + host + ":" + port + " (" + handshake.getMuxRMIConfiguration().get().getTransport() + ")");
			final Client client = new Client(user, password);
			MiClientContext context = service.createContext();
			try {
				final MiContextResponse<MiClientContext> login = service.executeRequest(new McLoginRequest(List.of(LOGIN_RULE)), context, client);
				login.getResult();
				context = login.getContext();
				this.out.println("Logged in as " + McJaasUtil.getPrincipal(context.getSubject(), McZalralixUserPrincipal.class).getName());
				final MiClientCouplingResponse response = service.executeRequest(modelRequest(), context, client).getResult();
				print(response);
				return response;
			} finally {
				service.disposeContext(context);
			}
		} finally {
			factory.disposeAllServices();
		}
	}

	private static MiCouplingServiceFactory factory() {
		final Iterator<MiCouplingServiceFactory> factories = McCouplingServiceFactoryExtensionPoint.getExtensionPoint().getContributions().iterator();
		if (!factories.hasNext()) {
			throw new IllegalStateException("No coupling service factory is registered");
		}
		return factories.next();
	}

	private static McClientModelRequest modelRequest() {
		final MiIdentifier windowId = new McIdentifier();
		final McWindowModelRequest windowRequest = new McWindowModelRequest();
		windowRequest.addWorkspaceRequest(McOpt.none(), new McWorkspaceSpecRequest(WORKSPACE));
		final McClientModelRequest request = new McClientModelRequest();
		request.addWindowRequest(windowId, windowRequest);
		request.addWorkspaceMenuRequest(windowId, MENU);
		request.addAllEnumerationsRequest();
		return request;
	}

	private void print(final MiClientCouplingResponse response) {
		for (final MiWorkspaceMenuResponse menu : response.getMenuResponses()) {
			this.out.print(menu.getMenuSpec());
		}
		int enumerations = 0;
		for (final MiEnumerationResponse enumeration : response.getEnumerationResponses()) {
			enumerations += enumeration.getEnumerations().size();
		}
		this.out.println("Enumeration values: " + enumerations);
		for (final MiClientCouplingResponse.MiWindowResponse window : response.getWindowResponses()) {
			for (final MiWindowCouplingResponse.MiWorkspaceResponsePair pair : window.getData().get().getWorkspaceResponses()) {
				final MiWorkspaceResponse workspaceResponse = pair.getWorkspaceResponse();
				if (!(workspaceResponse instanceof McWorkspaceSpecResponse)) {
					this.out.println("Workspace " + WORKSPACE + ": " + workspaceResponse.getClass().getSimpleName());
					continue;
				}
				final McWorkspaceSpecResponse spec = (McWorkspaceSpecResponse) workspaceResponse;
				this.out.println("Workspace " + spec.getWorkspaceName() + ":");
				final TreeSet<String> panes = new TreeSet<>();
				for (final MiPaneSpecResponse pane : spec.getPaneSpecResponses()) {
					final TreeSet<String> layouts = new TreeSet<>();
					for (final Map.Entry<MiLayoutName, MiDialogLayout> layout : pane.getLayouts()) {
						layouts.add(layout.getKey().toString());
					}
					panes.add("  pane " + pane.getContainerPaneName() + ", layouts " + layouts);
				}
				panes.forEach(this.out::println);
			}
		}
		this.out.println("Request " + (response.isOk() ? "ok" : "failed"));
	}

	/**
	 * Arguments: host, port, user, password. Exits with 1 when the server reports an error (e.g. a
	 * wrong password) or the server cannot be reached.
	 */
	public static void main(final String[] args) {
		if (args.length != 4) {
			System.err.println("Usage: McClientExample <host> <port> <user> <password>");
			System.exit(2);
		}
		try {
			new McClientExample(System.out).run(args[0], Integer.parseInt(args[1]), args[2], args[3]);
		} catch (final McCallException e) {
			System.err.println("Error from the server: " + e.getMsg());
			System.exit(1);
		} catch (final Exception e) {
			System.err.println("Failed: " + e);
			System.exit(1);
		}
	}
}
