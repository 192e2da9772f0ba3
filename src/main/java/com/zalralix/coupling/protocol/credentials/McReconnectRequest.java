/*
 * Reconnects a client with updated credentials. Each constructor stores a serializable supplier
 * that works out, from the client context, which credentials to apply once the request runs.
 * execute puts those credentials on the subject's user principal, opens a user lease with them and
 * returns the credentials that lease reports. If opening the lease fails, the previous credentials
 * are put back. The three suppliers cover explicit new credentials, replacing user information
 * inside existing reconnect credentials, and a password change.
 */
package com.zalralix.coupling.protocol.credentials;

import com.zalralix.api.McServerApiServices;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.MiServerApi;
import com.zalralix.api.callbacks.MiContextCallbackHandler;
import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.coupling.common.api.McContextCallback;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiOpt;
import com.zalralix.util.services.MiServiceProvider;

import java.io.Serializable;

import javax.security.auth.Subject;

public class McReconnectRequest implements MiClientRequest<MiUserCredentials>
{
	private static final long serialVersionUID = 2L;

	/**
	 * Extends Serializable so that lambdas targeting it are serializable and the values they
	 * capture travel with the request.
	 */
	private static interface CredentialsSupplier extends Serializable
	{
		MiOpt<MiUserCredentials> get(MiClientContext context);
	}

	private final MiIdentity identity = new MiIdentity.UUID();
	private final CredentialsSupplier supplier;

	public McReconnectRequest(final MiOpt<MiUserCredentials> newCredentials)
	{
		// Hands back the given option unchanged; when it is none, execute keeps the principal's
		// current credentials.
		supplier = context -> newCredentials;
	}

	/**
	 * Yields new reconnect credentials only when the principal already holds reconnect credentials
	 * whose user information differs from the given one. Otherwise it returns none, and execute
	 * leaves the credentials untouched.
	 */
	private static MiOpt<MiUserCredentials> updateReconnectCredentials(final MiClientContext context, final McZalralixUserInformation newUserInformation)
	{
		final McZalralixUserPrincipal existingUserPrincipal = McJaasUtil.getPrincipal(context.getSubject(), McZalralixUserPrincipal.class);
		final MiOpt<MiReconnectCredentials> existingReconnectCredentials = McOpt.safeDowncast(existingUserPrincipal.getCredentials(),
				MiReconnectCredentials.class);
		if (existingReconnectCredentials.isDefined() && !newUserInformation.equals(existingReconnectCredentials.get().getUserInformation())) {
			final MiUserCredentials newReconnectCredentials = McReconnectCredentials.withUserInformation(existingReconnectCredentials.get(), newUserInformation);
			return McOpt.opt(newReconnectCredentials);
		}
		return McOpt.none();
	}

	public McReconnectRequest(final McZalralixUserInformation newUserInformation)
	{
		this.supplier = context -> updateReconnectCredentials(context, newUserInformation);
	}

	public McReconnectRequest(final MiUserCredentials credentials, final String oldPassword, final String newPassword)
	{
		this.supplier = new CredentialsSupplier() {
			private static final long serialVersionUID = 1L;

			@Override
			public MiOpt<MiUserCredentials> get(final MiClientContext context)
			{
				final MiOpt<McZalralixUserPrincipal> userPrincipal = McOpt.safeDowncast(McZalralixPrincipal.getFromSubject(context.getSubject()),
						McZalralixUserPrincipal.class);
				// Prefers the credentials already on the subject's user principal and falls back
				// to the constructor argument when there is no such principal or it holds none.
				MiUserCredentials userCredentials =
						(userPrincipal.isDefined() ? userPrincipal.get().getCredentials() : McOpt.<MiUserCredentials> none()).getElse(credentials);
				if (userCredentials instanceof McChangePasswordCredentials) {
					// Peel off old change password credential
					userCredentials = ((McChangePasswordCredentials) userCredentials).getUserCredentials();
				}
				// The old and new passwords are wrapped around the unwrapped base credentials, so
				// change-password layers never nest.
				return McOpt.<MiUserCredentials> opt(new McChangePasswordCredentials(userCredentials, oldPassword, newPassword));
			}
		};
	}

	@Override
	public MiIdentity getIdentity()
	{
		return identity;
	}

	@Override
	public MiUserCredentials execute(final MiClientContext context) throws Exception
	{
		final MiContextCallbackHandler callbackHandler = McContextCallback.create(context.getCallbackHandler());
		final Subject subject = context.getSubject();
		final McZalralixUserPrincipal subjectPrincipal = McJaasUtil.getPrincipal(subject, McZalralixUserPrincipal.class);
		McZalralixUserPrincipal currentPrincipal = subjectPrincipal;
		// Saved before anything is changed so the catch block can put them back.
		final MiOpt<MiUserCredentials> oldCredentials = currentPrincipal.getCredentials();
		// Evaluated before the principal is modified, so the supplier sees the principal's
		// credentials as they were.
		final MiOpt<MiUserCredentials> newCredentials = supplier.get(context);
		if (newCredentials.isDefined()) {
			currentPrincipal.setCredentials(newCredentials.get());
		}
		// The lease is created from the updated principal, and try-with-resources closes it once
		// its credentials have been read.
		try (MiServiceProvider.MiLease<MiServerApi> lease = McServerApiServices.get().createUserLease(currentPrincipal, callbackHandler)) {
			final MiUserCredentials credentials = lease.get().getCredentials();
			if (currentPrincipal != subjectPrincipal) {
				// Keep the subject principal's credentials in sync with the resulting credentials
				subjectPrincipal.setCredentials(credentials);
			}
			return credentials;
		} catch (final Exception e) {
			// Restore old credentials if the request fails
			if (oldCredentials.isDefined()) {
				currentPrincipal.setCredentials(oldCredentials.get());
			}
			throw e;
		}
	}

	public String getRequestDescription()
	{
		// Reuses toString, whose fixed text contains none of the supplied credentials or
		// passwords.
		return toString();
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append("McReconnectRequest []");
		return sb.toString();
	}
}
