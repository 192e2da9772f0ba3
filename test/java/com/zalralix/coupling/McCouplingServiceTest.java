/*
 * Drives McCouplingService directly, with McTestClient answering login prompts with a fixed user
 * name and password and counting them. Each test creates contexts, runs requests on them and
 * checks what the context's subject, login rules and credentials hold afterwards. A request's
 * failure does not leave executeRequest: it comes back inside the response and is thrown by
 * getResult or read through getExceptionPtr. The cases cover login, wrong passwords, actions with
 * and without a user, a retry after an invalid principal, password change, reconnect with
 * credentials, logout, and an error response sent over the wire.
 */
package com.zalralix.coupling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.MiLiteralName;
import com.zalralix.api.security.McInvalidPrincipalException;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.coupling.protocol.McClientContext;
import com.zalralix.coupling.protocol.credentials.McLoginRequest;
import com.zalralix.coupling.protocol.credentials.McReconnectRequest;
import com.zalralix.coupling.protocol.messages.McGetMessagesRequest;
import com.zalralix.coupling.workspace.local.McWorkspaceAccessUtil;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.errorhandling.McError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Contexts, login, reconnect, re-login and logout through McCouplingService, as the server runs
 * them (users from stubs/sample/users.csv).
 */
class McCouplingServiceTest {

	/**
	 * JUnit creates a test instance per test method by default, so each test gets its own service
	 * object.
	 */
	private final McCouplingService service = new McCouplingService();

	private McTestClient client(final String name, final String password) {
		return new McTestClient(service, name, password);
	}

	/**
	 * Reads the user principal from the context's subject, the place a login puts it.
	 */
	private static McZalralixUserPrincipal user(final MiClientContext context) {
		return McJaasUtil.getPrincipal(context.getSubject(), McZalralixUserPrincipal.class);
	}

	private static MiUserCredentials credentials(final MiClientContext context) {
		// get() requires the principal to carry credentials, which a successful login provides.
		return user(context).getCredentials().get();
	}

	@Test
	void loginPutsTheUserIntoTheContext() throws Exception {
		final McTestClient client = client("alice", "secret");
		final MiContextResponse<MiClientContext> response = client.login();

		final MiClientContext context = response.getContext();
		assertTrue(response.getExceptionPtr().isNone());
		assertEquals("alice", user(context).getName());
		assertEquals(McTestClient.LOGIN_RULES, context.getLoginRules());
		assertTrue(context.getIdentity().isDefined());
		// The login asked the client for name and password exactly once.
		assertEquals(1, client.prompts);
	}

	@Test
	void wrongPasswordComesBackAsTheResponsesExceptionAndLeavesTheContext() throws Exception {
		final MiClientContext context = service.createContext();
		final MiContextResponse<MiClientContext> response = service.executeRequest(new McLoginRequest(McTestClient.LOGIN_RULES), context,
				client("alice", "wrong"));

		// Neither the wrong password nor the new context throws from executeRequest; getResult
		// rethrows the failure as McCallException.
		final McCallException exception = assertThrows(McCallException.class, response::getResult);
		assertTrue(exception.getMsg().contains("Wrong user name or password"), exception.getMsg());
		assertTrue(!exception.showStackTrace());
		// The failed login adds no principal to the response's context and no login rules to the
		// context passed in.
		assertTrue(response.getContext().getSubject().getPrincipals().isEmpty());
		assertTrue(context.getLoginRules().isEmpty());
	}

	@Test
	void actionAfterLoginSeesTheUsersPrincipalAndGroups() throws Exception {
		final McTestClient bob = client("bob", "guest");

		// The action reads the principal from the subject current while it runs, not from the
		// context argument.
		final List<String> seen = bob.request(bob.loggedIn(), c -> {
			final List<String> names = new ArrayList<>();
			names.add(McJaasUtil.getPrincipal(McJaasUtil.getSubject(), McZalralixUserPrincipal.class).getName());
			for (final MiLiteralName group : McWorkspaceAccessUtil.getUserGroups()) {
				names.add(group.toString());
			}
			return names;
		});

		// bob's only group is Guests, so the list holds exactly his name and that group.
		assertEquals(List.of("bob", "Guests"), seen);
	}

	@Test
	void actionBeforeLoginFindsNoGroups() throws Exception {
		final MiClientRequest<Object> request = c -> McWorkspaceAccessUtil.getUserGroups();
		// A null callback handler is enough here, since no login prompt can arise.
		final MiContextResponse<Object> response = service.executeRequest(request, service.createContext(), null);

		// The McError sits as the cause inside the response's exception.
		final McError error = assertInstanceOf(McError.class, response.getExceptionPtr().get().getCause());
		assertTrue(error.getMessage().contains("No user is logged in"), error.getMessage());
	}

	/** Throws the invalid principal once, as the backend does for a login that ran out. */
	private static final class FailsOnce implements MiClientRequest<MiUserCredentials> {
		private static final long serialVersionUID = 1L;
		/**
		 * Counts every execution, so the test can see how often the service ran the request.
		 */
		private int calls;

		@Override
		public MiUserCredentials execute(final MiClientContext context) {
			// Only the first call fails, with the context's current user; from the second call on,
			// the context's credentials are returned.
			if (++calls == 1) {
				throw new McInvalidPrincipalException(user(context));
			}
			return credentials(context);
		}
	}

	@Test
	void invalidPrincipalLogsInAgainWithoutAskingAndRetriesOnce() throws Exception {
		final McTestClient client = client("alice", "secret");
		final MiContextResponse<MiClientContext> login = client.login();
		final McZalralixUserInformation information = new McZalralixUserInformation(Map.of("language", "en"));
		// Reconnecting with user information makes the user's principal carry it, which the retry
		// below must keep.
		final MiContextResponse<MiUserCredentials> reconnect = service.executeRequest(new McReconnectRequest(information), login.getContext(), client);
		assertEquals(information, ((McReconnectCredentials)reconnect.getResult()).getUserInformation());
		final MiUserCredentials before = credentials(reconnect.getContext());

		final FailsOnce request = new FailsOnce();
		final MiContextResponse<MiUserCredentials> response = service.executeRequest(request, reconnect.getContext(), client);

		final MiUserCredentials after = response.getResult();
		// Two calls mean the service ran the request again exactly once after the invalid
		// principal.
		assertEquals(2, request.calls);
		// Still 1 prompt from the first login: logging in again did not ask the client.
		assertEquals(1, client.prompts);
		// The repeated login yields new credentials, and these are the ones the context holds
		// afterwards.
		assertNotEquals(before, after);
		assertEquals(after, credentials(response.getContext()));
		assertEquals(information, user(response.getContext()).getUserInformation().get());
	}

	@Test
	void changePasswordEndsTheUsersOtherLogins() throws Exception {
		final MiClientContext changer = client("carol", "carol1").loggedIn();
		final MiClientContext other = client("carol", "carol1").loggedIn();

		// A reconnect request with the old and new password changes carol's password on the
		// changer context, without a callback handler.
		final MiContextResponse<MiUserCredentials> change = service.executeRequest(new McReconnectRequest(null, "carol1", "carol2"), changer, null);
		assertEquals(change.getResult(), credentials(change.getContext()));
		// After the change, the old password fails and the new one logs in.
		assertTrue(client("carol", "carol1").login().getExceptionPtr().isDefined());
		client("carol", "carol2").loggedIn();
		// The context that changed the password still runs requests.
		service.executeRequest(new McGetMessagesRequest(), change.getContext(), null).getResult();

		// the other login is invalid and its reconnect fails, so the invalid principal is reported
		final MiContextResponse<?> stale = service.executeRequest(new McGetMessagesRequest(), other, null);
		// The cause of the reported exception is the invalid principal itself.
		assertInstanceOf(McInvalidPrincipalException.class, stale.getExceptionPtr().get().getCause());
	}

	@Test
	void reconnectWithNewCredentialsKeepsThemOnlyWhenAccepted() throws Exception {
		final MiClientContext context = client("alice", "secret").loggedIn();
		final MiUserCredentials fromOtherLogin = credentials(client("alice", "secret").loggedIn());

		// Credentials of a second login of the same user are accepted and become the context's
		// credentials.
		final MiContextResponse<MiUserCredentials> accepted = service.executeRequest(new McReconnectRequest(McOpt.opt(fromOtherLogin)), context, null);
		assertEquals(fromOtherLogin, accepted.getResult());
		assertEquals(fromOtherLogin, credentials(accepted.getContext()));

		final MiUserCredentials bogus = new McReconnectCredentials("alice", "no-such-token", null);
		// A token the service does not know is refused and the context keeps the credentials it
		// had.
		final MiContextResponse<MiUserCredentials> refused = service.executeRequest(new McReconnectRequest(McOpt.opt(bogus)), context, null);
		assertTrue(refused.getExceptionPtr().isDefined());
		assertEquals(fromOtherLogin, credentials(refused.getContext()));
	}

	@Test
	void disposeContextLogsOut() throws Exception {
		final MiClientContext context = client("bob", "guest").loggedIn();

		service.disposeContext(context);

		// Logout empties both the subject's principals and the login rules.
		assertTrue(context.getSubject().getPrincipals().isEmpty());
		assertTrue(context.getLoginRules().isEmpty());
	}

	@Test
	void failedLogoutThrows() throws Exception {
		final McClientContext context = (McClientContext)service.createContext();
		// The principal is tied to a login rule that does not exist, so logging it out fails.
		context.addPrincipal(new McZalralixUserPrincipal("bob", null), McKey.key("NoSuchRule"));

		assertThrows(McCallException.class, () -> service.disposeContext(context));
	}

	@Test
	void errorResponseWithAnUnserializableCauseTravelsAsCallException() throws Exception {
		// The anonymous subclass holds a plain Object, which is not serializable, so the exception
		// itself cannot be written.
		final Exception cause = new IllegalStateException("broken") {
			private static final long serialVersionUID = 1L;
			@SuppressWarnings("unused")
			private final Object notSerializable = new Object();
		};
		final MiContextResponse<Object> response = service.executeRequest(c -> {
			throw cause;
		}, service.createContext(), null);

		// Serializing and reading back the response still yields a McCallException with the
		// original message.
		final McCallException received = McTestClient.copy(response).getExceptionPtr().get();
		assertTrue(received.getMsg().contains("broken"), received.getMsg());
	}
}
