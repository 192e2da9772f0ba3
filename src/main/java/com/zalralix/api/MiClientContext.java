package com.zalralix.api;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.security.Principal;

import javax.security.auth.Subject;

/**
 * A client's session on the server: its subject with the principals each login rule admitted,
 * its environment, regional settings and callback handler.
 */
public interface MiClientContext extends Serializable {

	MiCallbackHandler getCallbackHandler();

	/**
	 * The environment can be replaced during the session, so do not cache it across requests.
	 */
	MiEnvironment getEnvironment();

	void setEnvironment(MiEnvironment environment);

	MiIdentity getIdentity();

	/**
	 * This is the subject runInContext runs actions as; addPrincipal and removePrincipal change
	 * its principals.
	 */
	Subject getSubject();

	MiRegionalSettings getRegionalSettings();

	MiSet<MiKey> getLoginRules();

	MiOpt<MiKey> getLoginRuleFromPrincipal(Principal principal);

	MiSet<Principal> getPrincipalsFromLoginRule(MiKey loginRule);

	/**
	 * Adds the principal to the subject as admitted by the login rule.
	 */
	void addPrincipal(Principal principal, MiKey loginRule);

	/**
	 * Removes the principal from the subject and from its login rule.
	 */
	boolean removePrincipal(Principal principal);
}
