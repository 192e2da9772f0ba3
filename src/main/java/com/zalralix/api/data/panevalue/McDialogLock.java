package com.zalralix.api.data.panevalue;

import java.io.Serializable;

/**
 * The lock a card pane holds on its record, identified by a token; toString gives the token.
 */
public final class McDialogLock implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String token;

	/**
	 * The token must not be null, because equals and hashCode both dereference it.
	 */
	public McDialogLock(final String token) {
		this.token = token;
	}

	@Override
	public boolean equals(final Object obj) {
		// Locks are equal exactly when their tokens are equal, which matches hashCode.
		return obj instanceof McDialogLock && ((McDialogLock) obj).token.equals(token);
	}

	@Override
	public int hashCode() {
		return token.hashCode();
	}

	@Override
	public String toString() {
		return token;
	}
}
