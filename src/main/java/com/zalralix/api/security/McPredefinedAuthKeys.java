package com.zalralix.api.security;

import com.zalralix.util.MiKey;

/**
 * A login-module parameter naming a predefined way to authenticate, e.g. "ReconnectLogin": log in
 * again with the reconnect credentials already held instead of asking the user. Equal by key.
 */
public final class McPredefinedAuthKeys implements McLoginModules.MiLoginModuleParameter {

	private static final long serialVersionUID = 1L;

	private final MiKey key;

	/**
	 * The key must not be null: equals and hashCode both call it directly, so a null key fails
	 * there.
	 */
	public McPredefinedAuthKeys(final MiKey key) {
		this.key = key;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McPredefinedAuthKeys && key.equals(((McPredefinedAuthKeys)obj).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}
}
