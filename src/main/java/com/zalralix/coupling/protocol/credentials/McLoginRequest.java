/*
 * Client request that logs in by applying a set of login rule keys through the authentication
 * manager, then returns the context that results for the calling client.
 */
package com.zalralix.coupling.protocol.credentials;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.coupling.McAuthenticationManager;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

public class McLoginRequest implements MiClientRequest<MiClientContext>
{

	private static final long serialVersionUID = 1L;

	/**
	 * A new UUID-based identity is created for each request instance.
	 */
	private final MiIdentity identity = new MiIdentity.UUID();

	private final MiSet<MiKey> loginRules;

	private final boolean applyAll;

	public McLoginRequest(final Iterable<MiKey> loginRules)
	{
		// Applies only the listed rules by passing applyAll as false.
		this(loginRules, false);
	}

	public McLoginRequest(final Iterable<MiKey> loginRules, final boolean applyAll)
	{
		// Copied into a hash set, so duplicate keys collapse and their order is not kept.
		this.loginRules = McTypeSafe.createHashSet(loginRules);
		this.applyAll = applyAll;
	}

	@Override
	public MiIdentity getIdentity()
	{
		return identity;
	}

	@Override
	public MiClientContext execute(final MiClientContext clientContext) throws Exception
	{
		final McAuthenticationManager auth = McAuthenticationManager.get();
		auth.applyLoginRules(loginRules, applyAll);
		return auth.getResultingContext(clientContext);
	}

	public String getRequestDescription()
	{
		return String.format("login (%s)", loginRules);
	}

}
