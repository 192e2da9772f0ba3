package com.zalralix.api.common.request;

import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;

/**
 * Base of requests: an identity (a fresh one unless given) and the login rules the request
 * needs.
 */
public abstract class McRequest implements MiRequest, Serializable {

	private static final long serialVersionUID = 1L;

	private final MiIdentity identity;
	/**
	 * A set, so a rule that is named twice is held only once.
	 */
	private final MiSet<MiKey> loginRules = McTypeSafe.createHashSet();

	/**
	 * Every request made this way gets its own new identity.
	 */
	protected McRequest() {
		this(new MiIdentity.UUID());
	}

	protected McRequest(final MiIdentity identity) {
		this.identity = identity;
	}

	protected McRequest(final MiIdentity identity, final MiSet<MiKey> loginRules) {
		this(identity);
		addLoginRules(loginRules);
	}

	protected McRequest(final MiSet<MiKey> loginRules) {
		this(new MiIdentity.UUID(), loginRules);
	}

	/**
	 * Adds the rules to those the request already needs.
	 */
	protected void addLoginRules(final Iterable<MiKey> rules) {
		for (final MiKey rule : rules) {
			loginRules.add(rule);
		}
	}

	@Override
	public MiSet<MiKey> getLoginRules() {
		// Returns the live set, so changes by callers change what the request needs.
		return loginRules;
	}

	public MiIdentity getIdentity() {
		return identity;
	}
}
