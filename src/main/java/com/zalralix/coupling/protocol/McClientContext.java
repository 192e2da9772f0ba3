/*
 * Holds a client's JAAS subject together with its identity, environment, regional settings,
 * callback handler and a map recording which login rule supplied each principal. The identity
 * comes from the subject's Zalralix user principal and is looked up again in getIdentity while it
 * stays undefined. addPrincipal, removePrincipal and clearPrincipals change the subject's
 * principal set and the login-rule map together, while the query methods read only the map. The
 * copy constructor builds fresh subject sets, so adding or removing principals on the copy leaves
 * the source subject's sets unchanged.
 */
package com.zalralix.coupling.protocol;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiRegionalSettings;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.eclipse.core.regionalsettings.McJavaRegionalSettingsFactory;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.security.Principal;
import java.util.Map;

import javax.security.auth.Subject;

public class McClientContext implements MiClientContext {

	private static final long serialVersionUID = 1L;

	// fields:
	private final Subject subject;
	/**
	 * Undefined until the subject holds a Zalralix user principal; because getIdentity retries the
	 * lookup, a principal added later through addPrincipal can still make it defined.
	 */
	private MiIdentity id;
	private MiEnvironment environment;
	/**
	 * Null means no explicit settings, and getRegionalSettings then falls back to the platform
	 * settings.
	 */
	private MiRegionalSettings regionalSettings;

	/**
	 * Maps each principal to the login rule that supplied it; a principal added again overwrites
	 * its earlier rule.
	 */
	private final MiMap<Principal, MiKey> principalToLoginRuleUsed = McTypeSafe.createHashMap();
	/**
	 * Being transient, it is not written when the context is serialized, so a deserialized context
	 * holds null here until setCallbackHandler runs.
	 */
	private transient MiCallbackHandler callbackHandler;

	private static MiIdentity createIdentity(Subject subject) {
		// With no Zalralix user principal in the subject, the identity stays undefined.
		return McJaasUtil.getOptPrincipal(subject, McZalralixUserPrincipal.class).map(McZalralixUserPrincipal::getIdentity).getElseSupply(() -> MiIdentity.undefined());
	}

	// Copies the principals and credentials of the given subject into a new subject.
	private static Subject copySubject(Subject subject) {
		Subject newSubject = new Subject();
		newSubject.getPrincipals().addAll(subject.getPrincipals());
		newSubject.getPublicCredentials().addAll(subject.getPublicCredentials());
		newSubject.getPrivateCredentials().addAll(subject.getPrivateCredentials());
		return newSubject;
	}

	public McClientContext(Subject subject, MiEnvironment environment, MiCallbackHandler callbackHandler, MiRegionalSettings regionalSettings) {
		// Delegates to the three-argument constructor, which leaves regional settings null, and
		// then sets them; passing null keeps the platform fallback.
		this(subject, environment, callbackHandler);
		this.setRegionalSettings(regionalSettings);
	}

	public McClientContext(Subject subject, MiEnvironment environment, MiCallbackHandler callbackHandler) {
		this.id = createIdentity(subject);
		this.subject = subject;
		this.environment = environment;
		this.callbackHandler = callbackHandler;
		// leave regional settings undefined: will default to platform regional settings
	}

	public McClientContext(Subject subject, MiEnvironment environment, MiCallbackHandler callbackHandler, MiMap<Principal, MiKey> principalToLoginRuleUsed) {
		this(subject, environment, callbackHandler);
		// Entries are copied into this context's own map, so later changes to the argument map do
		// not reach it; the subject's principals are left as given.
		this.principalToLoginRuleUsed.putAll(principalToLoginRuleUsed);
	}

	public McClientContext(MiClientContext clientContext) {
		// Only the subject is copied; identity, environment and callback handler are taken over as
		// the same objects.
		this.subject = copySubject(clientContext.getSubject());
		this.id = clientContext.getIdentity();
		this.environment = clientContext.getEnvironment();
		this.callbackHandler = clientContext.getCallbackHandler();
		// Read through getRegionalSettings, so a source without explicit settings hands over the
		// platform settings, which this copy then keeps as explicit settings.
		this.regionalSettings = clientContext.getRegionalSettings();
		// Every copied principal gets a map entry; one the source has no rule for is stored with
		// McKey.undefined().
		for (final Principal principal : subject.getPrincipals()) {
			principalToLoginRuleUsed.putTS(principal, clientContext.getLoginRuleFromPrincipal(principal).getElse(McKey.undefined()));
		}
	}

	@Override
	public synchronized MiIdentity getIdentity() {
		// while the identity is still undefined, it is re-created from the subject
		if(!this.id.isDefined()) {
			this.id = createIdentity(this.subject);
		}
		return this.id;
	}

	@Override
	public Subject getSubject() {
		return this.subject;
	}

	@Override
	public MiEnvironment getEnvironment() {
		return this.environment;
	}

	@Override
	public MiRegionalSettings getRegionalSettings() {
		// The platform fallback is not stored, so each call without explicit settings asks the
		// factory again.
		if(this.regionalSettings != null) {
			return this.regionalSettings;
		}
		return McJavaRegionalSettingsFactory.getInstance().getPlatformRegionalSettings();
	}

	@Override
	public MiCallbackHandler getCallbackHandler() {
		return this.callbackHandler;
	}

	@Override
	public MiSet<MiKey> getLoginRules() {
		// A new set is built, so a rule shared by several principals appears once and changing the
		// result does not touch this context.
		final MiSet<MiKey> loginRules = McTypeSafe.createHashSet();
		final MiCollection<MiKey> loginRulesUsed = principalToLoginRuleUsed.valuesTS();
		for (final MiKey loginRuleUsed : loginRulesUsed) {
			loginRules.add(loginRuleUsed);
		}
		return loginRules;
	}

	@Override
	public MiOpt<MiKey> getLoginRuleFromPrincipal(Principal principal) {
		// Returns none for a principal with no entry, but a principal copied without a known rule
		// yields a present, undefined key.
		return principalToLoginRuleUsed.getOptTS(principal);
	}

	@Override
	public MiSet<Principal> getPrincipalsFromLoginRule(MiKey loginRule) {
		final MiSet<Principal> principals = McTypeSafe.createHashSet();
		// An undefined rule acts as a wildcard; with the map {p1→A, p2→B}, rule A returns {p1} and
		// an undefined rule returns {p1, p2}.
		if (loginRule.isDefined()) {
			for (final Map.Entry<Principal, MiKey> entry : principalToLoginRuleUsed.entrySetTS()) {
				if (entry.getValue().equalsTS(loginRule)) {
					principals.add(entry.getKey());
				}
			}
			return principals;
		} else {
			principals.addAll(principalToLoginRuleUsed.keySet());
		}
		return principals;
	}

	public void addPrincipal(Principal principal, MiKey loginRule) {
		// The subject set ignores a repeated principal, while the map entry replaces any earlier
		// rule for it.
		this.subject.getPrincipals().add(principal);
		this.principalToLoginRuleUsed.putTS(principal, loginRule);
	}

	public boolean removePrincipal(Principal principal) {
		// Returns true only when the principal was in the subject and also had a map entry; if the
		// subject lacked it, the map is left untouched.
		final boolean removedFromSubject = this.subject.getPrincipals().remove(principal);
		if (removedFromSubject) {
			final MiOpt<MiKey> removedFromLoginRuleMap = this.principalToLoginRuleUsed.removeTS(principal);
			if (removedFromLoginRuleMap.isDefined()) {
				return true;
			}
		}
		return false;
	}

	public void clearPrincipals() {
		this.subject.getPrincipals().clear();
		this.principalToLoginRuleUsed.clear();
	}

	@Override
	public void setEnvironment(MiEnvironment environment) {
		this.environment = environment;
	}

	public void setRegionalSettings(MiRegionalSettings regionalSettings) {
		this.regionalSettings = regionalSettings;
	}

	public void setCallbackHandler(MiCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final McClientContext other = (McClientContext)obj;
		// Only environment and subject are compared, here and in hashCode, so contexts that differ
		// in identity, regional settings or login rules are equal.
		if (this.environment == null) {
			if (other.environment != null) {
				return false;
			}
		} else if (!this.environment.equals(other.environment)) {
			return false;
		}
		if (this.subject == null) {
			if (other.subject != null) {
				return false;
			}
		} else if (!this.subject.equals(other.subject)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.environment == null) ? 0 : this.environment.hashCode());
		result = prime * result + ((this.subject == null) ? 0 : this.subject.hashCode());
		return result;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McClientContext [");
		sb.append("id=").append(this.id).append(", ");
		sb.append("subject=").append(this.subject).append(", ");
		sb.append("principalToLoginRuleUsed=").append(this.principalToLoginRuleUsed);
		sb.append(']');
		return sb.toString();
	}

}
