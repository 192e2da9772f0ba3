package com.zalralix.api.security;

import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiOpt;

/**
 * The principal of a logged-in user. It holds the user's credentials itself (a subject's
 * credential sets do not travel with it) and an identity of this login.
 */
public class McZalralixUserPrincipal extends McZalralixPrincipal {

	private static final long serialVersionUID = 1L;

	/**
	 * A new identity per instance. It is not part of equals, so two principals with one name are
	 * equal yet keep different identities.
	 */
	private final MiIdentity identity = new MiIdentity.UUID();
	/**
	 * Volatile, so a credential change through setCredentials is seen by other threads. Changing
	 * the credentials does not change equality.
	 */
	private volatile MiUserCredentials credentials;

	public McZalralixUserPrincipal(final String name, final MiUserCredentials credentials) {
		super(name);
		this.credentials = credentials;
	}

	public MiOpt<MiUserCredentials> getCredentials() {
		return McOpt.opt(credentials);
	}

	public void setCredentials(final MiUserCredentials credentials) {
		this.credentials = credentials;
	}

	public MiIdentity getIdentity() {
		return identity;
	}

	/**
	 * @return the user information of the principal's reconnect credentials
	 */
	public MiOpt<McZalralixUserInformation> getUserInformation() {
		// Only reconnect credentials carry user information; other credentials, no credentials, or
		// no information give none.
		return McOpt.safeDowncast(getCredentials(), MiReconnectCredentials.class).flatMap(c -> McOpt.opt(c.getUserInformation()));
	}
}
