package com.zalralix.server.security;

import com.zalralix.api.McCallException;
import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.server.McSampleData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the application server's user store: the users of the sample folder's users.csv
 * (name;password;group1,group2), held in memory with the reconnect tokens issued at login. A
 * token is valid until logout or until the user's password changes.
 */
public final class McUserStore {

	private static final McUserStore INSTANCE = new McUserStore();

	private static final class User {
		private final List<String> groups;
		private String password;
		/** Counts password changes; tokens of an older count are no longer valid. */
		private int passwordVersion;

		private User(final String password, final List<String> groups) {
			this.password = password;
			this.groups = groups;
		}
	}

	private static final class Token {
		private final String userName;
		private final int passwordVersion;

		private Token(final String userName, final int passwordVersion) {
			this.userName = userName;
			this.passwordVersion = passwordVersion;
		}
	}

	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, Token> tokens = new ConcurrentHashMap<>();

	private McUserStore() {
		try {
			for (final String line : Files.readAllLines(McSampleData.file("users.csv"), StandardCharsets.UTF_8)) {
				final String[] fields = line.split(";", -1);
				if (fields.length >= 2 && !fields[0].isBlank()) {
					final List<String> groups = fields.length > 2 && !fields[2].isBlank() ? Arrays.asList(fields[2].trim().split("\\s*,\\s*")) : List.of();
					users.put(fields[0].trim(), new User(fields[1], groups));
				}
			}
		} catch (final IOException e) {
			throw new UncheckedIOException("Cannot read the user list", e);
		}
	}

	public static McUserStore get() {
		return INSTANCE;
	}

	public synchronized boolean checkPassword(final String userName, final String password) {
		final User user = users.get(userName);
		return user != null && user.password.equals(password);
	}

	/**
	 * @return the user's groups, empty for an unknown user
	 */
	public List<String> getGroups(final String userName) {
		final User user = users.get(userName);
		return user != null ? user.groups : List.of();
	}

	/**
	 * @return new reconnect credentials for the user
	 */
	public synchronized McReconnectCredentials issueReconnectCredentials(final String userName, final McZalralixUserInformation userInformation) {
		final String token = UUID.randomUUID().toString();
		tokens.put(token, new Token(userName, users.get(userName).passwordVersion));
		return new McReconnectCredentials(userName, token, userInformation);
	}

	/**
	 * @return whether the credentials (or those a password change is made with) still log the
	 *         user in
	 */
	public synchronized boolean isValid(final String userName, final MiUserCredentials credentials) {
		final MiUserCredentials current = credentials instanceof McChangePasswordCredentials
				? ((McChangePasswordCredentials)credentials).getUserCredentials()
				: credentials;
		if (!(current instanceof McReconnectCredentials)) {
			return false;
		}
		final McReconnectCredentials reconnectCredentials = (McReconnectCredentials)current;
		final Token token = tokens.get(reconnectCredentials.getToken());
		final User user = users.get(userName);
		return token != null && user != null && token.userName.equals(userName) && reconnectCredentials.getUserName().equals(userName)
				&& token.passwordVersion == user.passwordVersion;
	}

	/**
	 * Changes the user's password, which ends the validity of all the user's tokens.
	 *
	 * @return new reconnect credentials for the user, with the user information of the old ones
	 */
	public synchronized McReconnectCredentials changePassword(final String userName, final McChangePasswordCredentials change) throws McCallException {
		if (!isValid(userName, change.getUserCredentials())) {
			throw new McCallException("The login of " + userName + " is no longer valid");
		}
		final User user = users.get(userName);
		if (!user.password.equals(change.getOldPassword())) {
			throw new McCallException("The old password is wrong");
		}
		user.password = change.getNewPassword();
		user.passwordVersion++;
		return issueReconnectCredentials(userName, ((McReconnectCredentials)change.getUserCredentials()).getUserInformation());
	}

	/**
	 * Ends the validity of the reconnect credentials' token.
	 */
	public void revoke(final MiUserCredentials credentials) {
		if (credentials instanceof McReconnectCredentials) {
			tokens.remove(((McReconnectCredentials)credentials).getToken());
		}
	}
}
