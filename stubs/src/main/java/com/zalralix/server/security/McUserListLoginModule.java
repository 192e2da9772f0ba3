package com.zalralix.server.security;

import com.zalralix.api.security.McLoginModules;
import com.zalralix.api.security.McPredefinedAuthKeys;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Stand-in for the application server's login module: checks name and password against the user
 * store and commits a McZalralixUserPrincipal with reconnect credentials. Given the parameter
 * McPredefinedAuthKeys("ReconnectLogin") it asks nothing and logs in again with the reconnect
 * credentials of the subject's user principal. Logout ends the principal's token.
 */
public class McUserListLoginModule implements LoginModule {

	private static final McPredefinedAuthKeys RECONNECT_LOGIN = new McPredefinedAuthKeys(McKey.key("ReconnectLogin"));

	private Subject subject;
	private CallbackHandler callbackHandler;
	private boolean reconnect;

	private String userName;
	private McZalralixUserInformation userInformation;

	@Override
	public void initialize(final Subject subject, final CallbackHandler callbackHandler, final Map<String, ?> sharedState, final Map<String, ?> options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.reconnect = McLoginModules.getParameters(options).contains(RECONNECT_LOGIN);
	}

	@Override
	public boolean login() throws LoginException {
		if (reconnect) {
			final McZalralixUserPrincipal principal = McJaasUtil.getOptPrincipal(subject, McZalralixUserPrincipal.class).getElse(null);
			if (principal == null || !McUserStore.get().isValid(principal.getName(), principal.getCredentials().getElse(null))) {
				throw new FailedLoginException("The reconnect credentials are no longer valid");
			}
			userName = principal.getName();
			userInformation = principal.getUserInformation().getElse(null);
			return true;
		}
		if (callbackHandler == null) {
			throw new LoginException("No callback handler to ask for name and password");
		}
		final NameCallback nameCallback = new NameCallback("User name");
		final PasswordCallback passwordCallback = new PasswordCallback("Password", false);
		try {
			callbackHandler.handle(new Callback[] { nameCallback, passwordCallback });
		} catch (final IOException | UnsupportedCallbackException e) {
			throw (LoginException)new LoginException("Cannot ask for name and password: " + e).initCause(e);
		}
		final String name = nameCallback.getName();
		final char[] password = passwordCallback.getPassword();
		passwordCallback.clearPassword();
		if (name == null || password == null || !McUserStore.get().checkPassword(name, new String(password))) {
			throw new FailedLoginException("Wrong user name or password");
		}
		userName = name;
		userInformation = null;
		return true;
	}

	@Override
	public boolean commit() {
		if (userName == null) {
			return false;
		}
		removeUserPrincipals();
		subject.getPrincipals().add(new McZalralixUserPrincipal(userName, McUserStore.get().issueReconnectCredentials(userName, userInformation)));
		return true;
	}

	/**
	 * The module is the login rule's only one, so an abort comes before any commit.
	 */
	@Override
	public boolean abort() {
		final boolean succeeded = userName != null;
		userName = null;
		return succeeded;
	}

	@Override
	public boolean logout() {
		removeUserPrincipals();
		return true;
	}

	/**
	 * Removes the subject's user principals and ends their tokens.
	 */
	private void removeUserPrincipals() {
		for (final McZalralixUserPrincipal principal : subject.getPrincipals(McZalralixUserPrincipal.class)) {
			McUserStore.get().revoke(principal.getCredentials().getElse(null));
			subject.getPrincipals().remove(principal);
		}
	}
}
