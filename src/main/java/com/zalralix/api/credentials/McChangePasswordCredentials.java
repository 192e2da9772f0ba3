package com.zalralix.api.credentials;

/**
 * A request to change the user's password, made with the user's current credentials.
 */
public final class McChangePasswordCredentials implements MiUserCredentials {

	private static final long serialVersionUID = 1L;

	private final MiUserCredentials userCredentials;
	private final String oldPassword;
	private final String newPassword;

	/**
	 * All three are kept as given; none is checked for null, and old and new may be equal.
	 */
	public McChangePasswordCredentials(final MiUserCredentials userCredentials, final String oldPassword, final String newPassword) {
		this.userCredentials = userCredentials;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	/**
	 * @return the credentials the change is made with
	 */
	public MiUserCredentials getUserCredentials() {
		return userCredentials;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}
}
