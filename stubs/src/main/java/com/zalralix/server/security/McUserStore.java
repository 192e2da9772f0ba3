package com.zalralix.server.security;

import com.zalralix.api.McCallException;
import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.server.McSampleData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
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

	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final Map<String, List<String>> groups = new ConcurrentHashMap<>();
	/** The user name of each valid token. */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();

	private McUserStore() {
		try {
			for (final String line : Files.readAllLines(McSampleData.file("users.csv"))) {
				final String[] fields = line.split(";");
				passwords.put(fields[0], fields[1]);
				groups.put(fields[0], List.of(fields[2].split(",")));
			}
		} catch (final IOException e) {
			throw new UncheckedIOException("Cannot read the user list", e);
		}
	}

	public static McUserStore get() {
		return INSTANCE;
	}

	public boolean checkPassword(final String userName, final String password) {
		return password.equals(passwords.get(userName));
	}

	/**
	 * @return the user's groups, empty for an unknown user
	 */
	public List<String> getGroups(final String userName) {
		return groups.getOrDefault(userName, List.of());
	}

	/**
	 * @return new reconnect credentials for the user
	 */
	public McReconnectCredentials issueReconnectCredentials(final String userName, final McZalralixUserInformation userInformation) {
		final String token = UUID.randomUUID().toString();
		tokens.put(token, userName);
		return new McReconnectCredentials(userName, token, userInformation);
	}

	/**
	 * @return whether the credentials (or those a password change is made with) still log the
	 *         user in
	 */
	public boolean isValid(final String userName, final MiUserCredentials credentials) {
		final MiUserCredentials current = reconnectCredentials(credentials);
		return current instanceof McReconnectCredentials && userName.equals(tokens.get(((McReconnectCredentials)current).getToken()));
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
		if (!passwords.get(userName).equals(change.getOldPassword())) {
			throw new McCallException("The old password is wrong");
		}
		passwords.put(userName, change.getNewPassword());
		tokens.values().removeIf(userName::equals);
		return issueReconnectCredentials(userName, ((McReconnectCredentials)change.getUserCredentials()).getUserInformation());
	}

	/**
	 * Ends the validity of the reconnect credentials' token (or of those a password change is made
	 * with).
	 */
	public void revoke(final MiUserCredentials credentials) {
		final MiUserCredentials current = reconnectCredentials(credentials);
		if (current instanceof McReconnectCredentials) {
			tokens.remove(((McReconnectCredentials)current).getToken());
		}
	}

	private static MiUserCredentials reconnectCredentials(final MiUserCredentials credentials) {
		return credentials instanceof McChangePasswordCredentials ? ((McChangePasswordCredentials)credentials).getUserCredentials() : credentials;
	}
}
