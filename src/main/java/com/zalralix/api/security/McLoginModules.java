package com.zalralix.api.security;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.coupling.McZalralixLoginCallbackHandler;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Runs login rules: a login rule names a JAAS configuration entry, and each rule is one JAAS
 * LoginContext over the context's principals of that rule, asking the client through the
 * context's callback handler. The login configuration is the one the host registers as a
 * javax.security.auth.login.Configuration service, else the JVM's JAAS configuration.
 */
public final class McLoginModules {

	/**
	 * Option under which the login modules of a rule find the parameters (a
	 * List&lt;MiLoginModuleParameter&gt;).
	 */
	private static final String PARAMETERS_OPTION = McLoginModules.class.getName() + ".parameters";

	/**
	 * A parameter handed to the login modules in their options.
	 */
	public interface MiLoginModuleParameter extends Serializable {
	}

	/**
	 * Immutable, and handed as one list to every login module of every rule.
	 */
	private final List<MiLoginModuleParameter> parameters;

	public McLoginModules() {
		// No parameters; modules still find the option, holding an empty list.
		this(List.of());
	}

	private McLoginModules(final List<MiLoginModuleParameter> parameters) {
		this.parameters = parameters;
	}

	/**
	 * @return login modules that also hand the given parameters to the login modules
	 */
	public McLoginModules withParameters(final MiLoginModuleParameter... moreParameters) {
		// Builds a new instance; this one keeps its parameters.
		final List<MiLoginModuleParameter> all = new ArrayList<>(parameters);
		all.addAll(Arrays.asList(moreParameters));
		// List.copyOf throws NullPointerException if any parameter is null.
		return new McLoginModules(List.copyOf(all));
	}

	/**
	 * @return the parameters in a login module's options (empty when none were given)
	 */
	@SuppressWarnings("unchecked")
	public static List<MiLoginModuleParameter> getParameters(final Map<String, ?> options) {
		final Object value = options.get(PARAMETERS_OPTION);
		// A missing option or any non-list value gives an empty list; list elements are not
		// checked.
		return value instanceof List ? (List<MiLoginModuleParameter>)value : List.of();
	}

	/**
	 * Logs in by each rule; on success the rule's principals in the context are replaced by those
	 * of the login. A failed login leaves the context's principals of that rule as they were.
	 */
	public void runLoginRules(final MiSet<MiKey> loginRules, final MiClientContext context) throws McCallException {
		// Rules run in set order and the first failure stops the loop, leaving earlier rules'
		// principals already replaced.
		for (final MiKey loginRule : loginRules) {
			// The subject starts with the rule's current principals, so a module may renew a login
			// as well as start one.
			final Subject ruleSubject = createRuleSubject(loginRule, context);
			try {
				// Throws before the context is touched, which keeps the old principals on failure.
				createLoginContext(loginRule, ruleSubject, context).login();
			} catch (final LoginException e) {
				throw new McCallException("Login by rule '" + loginRule + "' failed: " + e.getMessage(), e, false);
			}
			// Old principals go only after success; the subject's, possibly including the old
			// ones, are added back next.
			context.getPrincipalsFromLoginRule(loginRule).forEach(context::removePrincipal);
			for (final Principal newPrincipal : ruleSubject.getPrincipals()) {
				context.addPrincipal(newPrincipal, loginRule);
			}
		}
	}

	/**
	 * Logs out by each rule and removes the rule's principals from the context.
	 */
	public void logout(final MiSet<MiKey> loginRules, final MiClientContext context) throws McCallException {
		for (final MiKey loginRule : loginRules) {
			// Undefined rules are skipped: no logout runs and their principals stay in the
			// context.
			if (loginRule.isUndefined()) {
				continue;
			}
			try {
				createLoginContext(loginRule, createRuleSubject(loginRule, context), context).logout();
			} catch (final LoginException e) {
				throw new McCallException("Logout by rule '" + loginRule + "' failed: " + e.getMessage(), e, false);
			}
			// Removed only after a successful logout; on failure the loop stops and later rules
			// stay logged in.
			context.getPrincipalsFromLoginRule(loginRule).forEach(context::removePrincipal);
		}
	}

	/**
	 * A subject holding the context's principals of the rule, so a login module sees the login
	 * it renews or ends.
	 */
	private static Subject createRuleSubject(final MiKey loginRule, final MiClientContext context) {
		final Subject subject = new Subject();
		subject.getPrincipals().addAll(context.getPrincipalsFromLoginRule(loginRule));
		return subject;
	}

	private LoginContext createLoginContext(final MiKey loginRule, final Subject subject, final MiClientContext context) throws LoginException {
		// The rule's key string is the JAAS entry name; the configuration is looked up afresh on
		// every call.
		return new LoginContext(loginRule.asString(), subject, toJaas(context.getCallbackHandler()), new ParameterConfiguration(getConfiguration()));
	}

	private static CallbackHandler toJaas(final MiCallbackHandler handler) {
		// A handler already implementing the JAAS interface is used as is; others are wrapped.
		if (handler == null || handler instanceof CallbackHandler) {
			return (CallbackHandler)handler;
		}
		return new McZalralixLoginCallbackHandler(handler);
	}

	private static Configuration getConfiguration() {
		// The first Configuration service found wins over the JVM's JAAS configuration.
		return ServiceLoader.load(Configuration.class).findFirst().orElseGet(Configuration::getConfiguration);
	}

	/**
	 * The login configuration with this instance's parameters added to every entry's options.
	 */
	private final class ParameterConfiguration extends Configuration {

		private final Configuration configuration;

		private ParameterConfiguration(final Configuration configuration) {
			this.configuration = configuration;
		}

		@Override
		public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
			final AppConfigurationEntry[] entries = configuration.getAppConfigurationEntry(name);
			// Returning null keeps LoginContext's fallback to the "other" entry, which then gets
			// the parameters too.
			if (entries == null) {
				return null;
			}
			final AppConfigurationEntry[] result = new AppConfigurationEntry[entries.length];
			for (int i = 0; i < entries.length; i++) {
				// Copied because getOptions returns an unmodifiable map.
				final Map<String, Object> options = new HashMap<>(entries[i].getOptions());
				// Overrides any configured option of the same name.
				options.put(PARAMETERS_OPTION, parameters);
				// Entries are rebuilt, never changed, so the underlying configuration stays
				// untouched.
				result[i] = new AppConfigurationEntry(entries[i].getLoginModuleName(), entries[i].getControlFlag(), options);
			}
			return result;
		}
	}
}
