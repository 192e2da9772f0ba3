package com.zalralix.api.security;

import java.security.Principal;

/**
 * Thrown by the server when a principal's login is no longer valid; the caller may log in again
 * by the principal's login rule and retry.
 */
public class McInvalidPrincipalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final Principal principal;

	/**
	 * Unchecked, so it passes through calls that don't declare it; getPrincipal names the login to
	 * renew before a retry.
	 */
	public McInvalidPrincipalException(final Principal principal) {
		super("The login of " + principal + " is no longer valid");
		this.principal = principal;
	}

	public Principal getPrincipal() {
		return principal;
	}
}
