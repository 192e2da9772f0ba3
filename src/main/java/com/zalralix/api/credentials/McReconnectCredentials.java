/*
 * An immutable value holding what a reconnect needs. withUserInformation is the only shown way to
 * change the user information, and it does so by building a new instance. equals and hashCode use
 * all three fields, so two credentials with the same name and token but different user information
 * are unequal.
 */
package com.zalralix.api.credentials;

import com.zalralix.api.security.McZalralixUserInformation;

import java.util.Objects;

/**
 * Reconnect credentials: the user name and a token the server issued at login, plus the user
 * information. Equal by value.
 */
public final class McReconnectCredentials implements MiReconnectCredentials {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String token;
	private final McZalralixUserInformation userInformation;

	public McReconnectCredentials(final String userName, final String token, final McZalralixUserInformation userInformation) {
		this.userName = userName;
		this.token = token;
		this.userInformation = userInformation;
	}

	/**
	 * @return a copy of the credentials with the given user information
	 */
	public static MiReconnectCredentials withUserInformation(final MiReconnectCredentials credentials, final McZalralixUserInformation userInformation) {
		// The argument must be an McReconnectCredentials; any other MiReconnectCredentials makes
		// this cast throw ClassCastException.
		final McReconnectCredentials reconnectCredentials = (McReconnectCredentials)credentials;
		// Name and token carry over while the user information is replaced; the given credentials
		// stay unchanged because their fields are final.
		return new McReconnectCredentials(reconnectCredentials.userName, reconnectCredentials.token, userInformation);
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	@Override
	public McZalralixUserInformation getUserInformation() {
		return userInformation;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McReconnectCredentials)) {
			return false;
		}
		final McReconnectCredentials other = (McReconnectCredentials)obj;
		// Objects.equals lets any field be null, e.g. missing user information, without throwing.
		return Objects.equals(userName, other.userName) && Objects.equals(token, other.token) && Objects.equals(userInformation, other.userInformation);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields equals compares, so equal credentials get equal hashes.
		return Objects.hash(userName, token, userInformation);
	}
}
