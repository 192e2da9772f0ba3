package com.zalralix.coupling;

import com.google.common.base.Supplier;
import com.zalralix.api.McCallException;
import com.zalralix.api.McClientContextManager;
import com.zalralix.api.McLoginReconfigurationException;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.McLazyEnvironment;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.security.McInvalidPrincipalException;
import com.zalralix.api.security.McLoginModules;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.security.McPredefinedAuthKeys;
import com.zalralix.coupling.protocol.McClientContext;
import com.zalralix.mpm.McProbe;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.errorhandling.McErrorUtil;
import com.zalralix.util.logger.McMonitorLogger;
import com.zalralix.util.timeout.MiExpirable;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.util.typesafe.MiStack;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.Subject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides per-thread authentication management.
 *
 * It provides a general way to modify a session's client context by applying login rules,
 * and runs actions in a context combining the client environment with the user's server environment.
 */
public final class McAuthenticationManager {

	private static final Logger logger = LoggerFactory.getLogger(McAuthenticationManager.class);
	private static final McProbe loginRulesProbe = McProbe.create(McAuthenticationManager.class, "LoginRulesProbe");
	private static final McMonitorLogger monitorLogger = new McMonitorLogger();

	/**
	 * Each thread holds a stack of client data, so nested runInCombinedContext calls each push
	 * their own entry and get() always sees the innermost one.
	 */
	private static final ThreadLocal<MiStack<ClientData>> CLIENT_DATA = new ThreadLocal<MiStack<ClientData>>() {
		@Override
		protected MiStack<ClientData> initialValue() {
			return McTypeSafe.createStack();
		}
	};

	private static final McLoginModules.MiLoginModuleParameter RECONNECT_LOGIN = new McPredefinedAuthKeys(McKey.key("ReconnectLogin"));

	private final McLoginModules loginModules;

	/**
	 * Per-call state: the client environment captured on entry, plus a flag saying whether login
	 * rules changed the subject's server environment during the call.
	 */
	private class ClientData {

		private final MiEnvironment clientEnvironment;
		private boolean contextChanged;

		public ClientData(final MiEnvironment clientEnvironment) {
			this.clientEnvironment = clientEnvironment;
			this.contextChanged = false;
		}

		public McAuthenticationManager getManager() {
			return McAuthenticationManager.this;
		}

		public MiEnvironment getClientEnvironment() {
			return this.clientEnvironment;
		}

		public boolean isContextChanged() {
			return this.contextChanged;
		}

		/**
		 * One-way flag; once set it stays set until this entry is popped, so getResultingContext
		 * reports the server environment.
		 */
		public void setContextChanged() {
			this.contextChanged = true;
		}

	}

	// factory methods

	/**
	 * Handle returned by setInstance; closing it removes the installed client data.
	 */
	public interface InstanceCtrl extends AutoCloseable {
		@Override
		void close();
	}

	/**
	 * Gets the authentication manager for the active thread.
	 *
	 * @return the authentication manager
	 * @throws McError when there's no client data defined on current thread
	 */
	public static McAuthenticationManager get() throws McError {
		return getClientData().getManager();
	}

	/**
	 * Pushes an entry with an undefined client environment so get() works on this thread; the
	 * entry stays until close() is called.
	 */
	public static InstanceCtrl setInstance(final McAuthenticationManager instance) {
		return new InstanceCtrl() {

			private final AtomicReference<ClientData> clientDataRef;

			{
				clientDataRef = new AtomicReference<>(instance.new ClientData(McEnvironment.UNDEFINED));
				setClientData(clientDataRef.get());
			}

			@Override
			public void close() {
				// getAndSet(null) makes close() idempotent: a second close finds null and does not
				// remove another caller's entry.
				final ClientData clientData = clientDataRef.getAndSet(null);
				if (clientData != null) {
					removeClientData(clientData);
				}
			}
		};
	}

	// constructor

	public McAuthenticationManager() {
		this(new McLoginModules());
	}

	public McAuthenticationManager(final McLoginModules loginModules) {
		this.loginModules = loginModules;
	}

	// public methods

	/**
	 * Modifies the active client context by applying the login rules.
	 *
	 * @param loginRules contains the login rules to apply
	 * @param applyAll if true all login rules are applied, otherwise only those not yet applied or with expired principals
	 * @throws McCallException
	 * @throws McLoginReconfigurationException
	 */
	public void applyLoginRules(final MiSet<MiKey> loginRules, final boolean applyAll) throws McCallException, McLoginReconfigurationException {
		final MiClientContext clientContext = getClientContext();
		applyLoginRulesInContext(loginRules, clientContext, applyAll);
	}

	public void applyLoginRules(final MiSet<MiKey> loginRules) throws McCallException, McLoginReconfigurationException {
		applyLoginRules(loginRules, false);
	}

	/**
	 * Logouts from the server in the context specified.
	 *
	 * @param clientContext is the client context to be logged out
	 * @throws McCallException
	 */
	public void logout(final MiClientContext clientContext) throws McCallException {
		logout(clientContext, clientContext.getLoginRules());
	}

	/**
	 * Logout from the server in the active context.
	 *
	 * @param loginRules is the login rules to be logged out
	 * @throws McCallException
	 */
	public void logout(final MiSet<MiKey> loginRules) throws McCallException {
		logout(getClientContext(), loginRules);
	}

	// private methods

	private void logout(final MiClientContext clientContext, final MiSet<MiKey> loginRules) throws McCallException {
		// Logout runs with failFast, so an invalid principal does not trigger a reconnect attempt
		// while logging out.
		try {
			runInCombinedContext(clientContext, () -> {
				try (McMonitorLogger.LogEntry entry = monitorLogger.entry("Auth:Logout").info("LoginRules", loginRules).enter().audit(true)) {
					try {
						loginModules.logout(loginRules, clientContext);
					} catch (final Exception ex) {
						entry.error(ex);
						throw ex;
					}
					return null;
				}
			}, true).getResult();
		} catch (final Exception ex) {
			// A failed logout comes back in the response and getResult throws it; any exception,
			// checked or not, reaches the caller as McCallException.
			throw McCallException.createFrom(ex);
		}
	}

	/**
	 * Returns the resulting client context based on an input client context.
	 * The result may contain a server environment resulting from login rules being applied,
	 * or an undefined environment if no login rules were applied.
	 * This method replaces the environment in <i>clientContext</i>.
	 * The result has the same reference as <i>clientContext</i>.
	 *
	 * @param clientContext the original client context
	 * @return the resulting client context
	 */
	public MiClientContext getResultingContext(final MiClientContext clientContext) {
		// Reads the innermost client data, so this must run while the entry pushed by
		// runInCombinedContext is still on the stack.
		if (!getClientData().isContextChanged()) {
			// No login rules were applied
			clientContext.setEnvironment(McEnvironment.UNDEFINED);
		} else {
			final MiEnvironment currentServerEnvironment = getUserServerEnvironment(clientContext);
			clientContext.setEnvironment(currentServerEnvironment);
		}
		return clientContext;
	}

	/* ********* Run within a context ********* */

	/**
	 * This method will execute the action within a context where the authentication manager is enabled.
	 * The context is determined by the client context. In particular, the environment in the specified MiClientContext will be combined with the
	 * environment from
	 * the current authentication manager (as retrieved by getClientEnvironment).
	 *
	 * @param <T> the return type of the action
	 * @param clientContext
	 * @param failFast if true this call will NOT implement the reconnect functionality. It will throw the first exception thrown from the action. The
	 *        resulting exception will be the exception causing the first failure
	 * @param action to run
	 * @return the result of running the action with the combined context
	 */
	public <T> MiContextResponse<T> runInCombinedContext(final MiClientContext clientContext, final PrivilegedExceptionAction<T> action, final boolean failFast) {
		final MiEnvironment clientEnvironment = clientContext.getEnvironment();
		// Pushed before the lazy environment is created, because ENVIRONMENT_SUPPLIER reads the
		// client environment from the top of this thread's stack.
		ClientData clientData = new ClientData(clientEnvironment);

		setClientData(clientData);
		try (McClientContextManager.State state = McClientContextManager.setState(clientContext, action)) {
			try (McMonitorLogger.LogEntry entry = monitorLogger.entry("Auth:Context").enter()) {
				// Lazy so the server environment is resolved only on first use, after any login
				// rules applied inside the action have taken effect.
				final MiEnvironment combinedEnvironment = new McLazyEnvironment(ENVIRONMENT_SUPPLIER);
				final MiClientContext combinedContext = new McClientContext(clientContext);
				combinedContext.setEnvironment(combinedEnvironment);
				final MiContextResponse<T> contextResponse = runWithClassLoader(McAuthenticationManager.class.getClassLoader(), combinedContext, action, failFast);
				final MiOpt<McCallException> exceptionPtr = contextResponse.getExceptionPtr();
				if (exceptionPtr.isDefined()) {
					entry.error(exceptionPtr.get());
				}
				// The MDC is updated from the response context, which also holds the environment
				// produced by getResultingContext.
				McClientContextManager.setContextInMDC(contextResponse.getContext());
				return contextResponse;
			}
		} finally {
			// Runs in finally so the stack stays balanced even when the action or logging throws.
			removeClientData(clientData);
		}

	}

	public <T> MiContextResponse<T> runInCombinedContext(final MiClientContext clientContext, final PrivilegedExceptionAction<T> action) {
		return runInCombinedContext(clientContext, action, false);
	}

	/* ********* End: Run within a context ********* */

	// private methods

	private static final Supplier<MiEnvironment> ENVIRONMENT_SUPPLIER = new Supplier<MiEnvironment>() {
		@Override
		public MiEnvironment get() {
			return createCombinedEnvironment(getClientContext());
		}
	};

	/**
	 * Changes the class loader of the currently executing thread to <i>newClassloader</i>
	 * and invokes <i>action</i> using context <i>combinedContext</i>, only to roll back the class loader changes and return the result.
	 *
	 * @param <T> the return type of the action
	 * @param newClassloader the class loader to use while executing <i>action</i>
	 * @param combinedContext - the context in which the action should be executed
	 * @param action the action to run
	 * @param failFast
	 * @return the result of executing the provided action
	 */
	private <T> MiContextResponse<T> runWithClassLoader(final ClassLoader newClassloader, final MiClientContext combinedContext, final PrivilegedExceptionAction<T> action, final boolean failFast) {
		final Thread currentThread = Thread.currentThread();
		final ClassLoader oldClassLoader = currentThread.getContextClassLoader();

		try {
			currentThread.setContextClassLoader(newClassloader);
			return tryRunInContext(combinedContext, action, failFast);
		} finally {
			// Restored in finally so the thread's original loader survives exceptions from the
			// action.
			currentThread.setContextClassLoader(oldClassLoader);
		}
	}

	/**
	 * Tries to execute the action in the provided context.
	 * If failFast is on, it's essentially just a wrapper.
	 * Otherwise, if the action fails because of an invalid principal, the login rule of that principal is applied again
	 * with reconnect parameters and the action is retried once.
	 *
	 *
	 * @param <T> - the return type of the action
	 * @param combinedContext - the context in which the action should be executed
	 * @param action - the action to run
	 * @param failFast
	 * @return The result from the action or an exception if something went wrong
	 */
	private <T> MiContextResponse<T> tryRunInContext(final MiClientContext combinedContext, final PrivilegedExceptionAction<T> action, final boolean failFast) {
		// Keeps the first invalid-principal exception, so the one reported is not the one from the
		// retry.
		Exception exception = null;
		try {
			// With MAX_FAILS 1 the action runs at most twice: the first call, then one retry after
			// re-login.
			final int MAX_FAILS = 1;
			int fails = 0;
			while (true) {
				try {
					final T result = McClientContextManager.runInContext(combinedContext, action);
					return new McContextResponse<>(result, getResultingContext(combinedContext));
				} catch (final Exception e) {
					if (failFast) {
						// Caught by the outer handler, which skips logging and wraps the exception
						// in an error response; failFast still returns a response rather than
						// throwing.
						throw e;
					}
					McErrorUtil.log(logger, e, "Exception was thrown when initially trying to execute the action");
					final MiOpt<McInvalidPrincipalException> ipe = McErrorUtil.getCause(e, McInvalidPrincipalException.class);
					if (ipe.isDefined()) {
						if (exception == null) {
							exception = ipe.get();
						}
						final Principal invalidPrincipal = ipe.get().getPrincipal();
						final MiKey loginRuleToReuse = getLoginRuleForPrincipal(invalidPrincipal, combinedContext);

						if (loginRuleToReuse.isDefined()) {
							// MAX_FAILS is to guard against the situation where the action throws a login error even though the principal has been reconciled.
							if (fails < MAX_FAILS) {
								if (logger.isDebugEnabled()) {
									logger.debug("Applying login rule {} - attempt number {}", loginRuleToReuse, fails + 1);
								}
								// A separate manager whose login modules carry the reconnect
								// parameter, so only this re-login is marked as a reconnect.
								final McAuthenticationManager reauth = new McAuthenticationManager(loginModules.withParameters(RECONNECT_LOGIN));
								// applyAll true forces the rule to run again even though its
								// principals are already present.
								reauth.applyLoginRulesInContext(McTypeSafe.singletonSet(loginRuleToReuse), combinedContext, true);
								// Must follow the re-login, since it copies user information onto
								// the principals that login just created.
								reconcileInvalidPrincipal(invalidPrincipal, loginRuleToReuse, combinedContext);
							}
							if (fails < MAX_FAILS) {
								fails++;
								continue;
							}
						}
					}
					// Reached when the cause is not an invalid principal, no rule matches the
					// principal, or the retry was already used.
					throw e;
				}
			}
		} catch (final Exception e) {
			if (!failFast) {
				McErrorUtil.log(logger, e, "Exception was thrown when trying to execute the action");
			}
			exception = exception != null ? exception : e;
		}
		// The context is still returned on failure, so login changes made before the error reach
		// the caller.
		return new McErrorResponse<>(McCallException.createFrom(exception), getResultingContext(combinedContext));
	}

	/**
	 * NB!: Only use this when you are sure a client context exists always
	 *
	 * @return the active client context.
	 */
	private static MiClientContext getClientContext() {
		final MiOpt<MiClientContext> optContext = McClientContextManager.getClientContext();
		if (optContext.isDefined()) {
			return optContext.get();
		} else {
			throw McError.createNullPointerException("Trying to read an undefined client context");
		}
	}

	/**
	 * Returns an undefined key, never null, when no rule matches; callers test isDefined.
	 */
	private static MiKey getLoginRuleForPrincipal(final Principal principal, final MiClientContext context) {
		final MiOpt<MiKey> optRule = context.getLoginRuleFromPrincipal(principal);
		if (optRule.isNone()) {
			if (logger.isWarnEnabled()) {
				logger.warn("Login rule for principal '{}' not found in context:\n{}", principal, context);
			}
			return McKey.undefined();
		} else {
			return optRule.get();
		}
	}

	private static void setClientData(final ClientData clientData) {
		CLIENT_DATA.get().push(clientData);
	}

	private static void removeClientData(final ClientData clientData) {
		final MiStack<ClientData> clientDataStack = CLIENT_DATA.get();
		// Normally the entry is on top. If not (unbalanced nesting), only that exact instance is
		// removed, found by identity, and other entries stay in place.
		if (clientDataStack.isEmpty() || clientDataStack.peek() != clientData) {
			// Something messed up... let's report a warning and try to recover
			if (logger.isWarnEnabled()) {
				logger.warn("Client data inconsistency ({}): {}", clientData, clientDataStack);
			}
			for (final Iterator<ClientData> it = clientDataStack.iterator(); it.hasNext();) {
				if (it.next() == clientData) {
					it.remove();
					break;
				}
			}
		} else {
			clientDataStack.pop();
		}
	}

	/**
	 * Turns the stack's EmptyStackException into McError when no entry has been pushed on this
	 * thread.
	 */
	private static ClientData getClientData() {
		try {
			return CLIENT_DATA.get().peek();
		} catch (final EmptyStackException e) {
			throw McError.create("No client data in authentication manager");
		}
	}

	/**
	 * Creates a new combined environment by combining the server environment with the client environment.
	 *
	 * @return the new combined environment.
	 */
	private static MiEnvironment createCombinedEnvironment(final MiClientContext context) {
		final MiEnvironment clientEnvironment = getClientData().getClientEnvironment();
		final MiEnvironment serverEnvironment = getUserServerEnvironment(context);
		// The server environment is passed first to combine.
		final MiEnvironment combinedEnvironment = McEnvironment.combine(serverEnvironment, clientEnvironment);
		if (logger.isDebugEnabled()) {
			logger.debug("Combining environments:\nclientEnvironment: {}\nserverEnvironment: {}\ncombinedEnvironment: {}", clientEnvironment, serverEnvironment, combinedEnvironment);
		}
		return combinedEnvironment;
	}

	private static MiEnvironment getUserServerEnvironment(final MiClientContext context) {
		return McEnvironmentManager.getEnvironment(context.getSubject());
	}

	private static void removeUserServerEnvironment(final Subject subject) {
		McEnvironmentManager.removeEnvironment(subject);
		// Only the cache entry is dropped; the next lookup for the subject rebuilds it. Flags the
		// call so the new environment is returned.
		getClientData().setContextChanged();
	}

	private static void reconcileInvalidPrincipal(final Principal invalidPrincipal, final MiKey loginRule, final MiClientContext context) {
		// Does nothing unless the invalid principal is a McZalralixUserPrincipal; castOpt yields
		// zero or one element.
		final Iterable<McZalralixUserPrincipal> invalidUserPrincipals = McClassUtil.castOpt(McZalralixUserPrincipal.class, invalidPrincipal);
		for (final McZalralixUserPrincipal invalidUserPrincipal : invalidUserPrincipals) {
			final MiSet<Principal> newPrincipals = context.getPrincipalsFromLoginRule(loginRule);
			for (final Principal newPrincipal : newPrincipals) {
				final Iterable<McZalralixUserPrincipal> newUserPrincipals = McClassUtil.castOpt(McZalralixUserPrincipal.class, newPrincipal);
				for (final McZalralixUserPrincipal newUserPrincipal : newUserPrincipals) {
					copyUserInformation(invalidUserPrincipal, newUserPrincipal);
				}
			}
		}
	}

	private static void copyUserInformation(final McZalralixUserPrincipal invalidUserPrincipal, final McZalralixUserPrincipal newUserPrincipal) {
		for (final McZalralixUserInformation originalUserInformation : invalidUserPrincipal.getUserInformation()) {
			for (final MiReconnectCredentials newReconnectCredentials : McClassUtil.classCastOpt(MiReconnectCredentials.class, newUserPrincipal.getCredentials())) {
				try {
					// Carries user information from the old principal into the new reconnect
					// credentials. Credentials of other types are left as they are.
					newUserPrincipal.setCredentials(McReconnectCredentials.withUserInformation(newReconnectCredentials, originalUserInformation));
				} catch (final UnsupportedOperationException e) {
					if (logger.isWarnEnabled()) {
						logger.warn("Failed to restore user information: {}\n\tfrom: {}\n\tto: {}", e, invalidUserPrincipal, newUserPrincipal);
					}
				}
			}
		}
	}

	private void applyLoginRulesInContext(final MiSet<MiKey> loginRules, final MiClientContext context, final boolean applyAll) throws McCallException, McLoginReconfigurationException {
		// With applyAll false, rules whose principals exist and are all unexpired are skipped; an
		// empty result returns with no server call.
		final MiSet<MiKey> applicableLoginRules = applyAll ? loginRules : getApplicableLoginRules(loginRules, context);
		if (applicableLoginRules.isEmpty()) {
			return;
		}
		try {
			McClientContextManager.runInContext(context, () -> {
				try (McMonitorLogger.LogEntry entry = monitorLogger.entry("Auth:Login").info("LoginRules", applicableLoginRules).info("ApplyAll", applyAll).enter().audit(true)) {
					try {
						final MiSet<MiKey> orgLoginRuleSet = context.getLoginRules();
						final McProbe.Entry applyLoginRulesEntry = loginRulesProbe.start("applyLoginRules");
						try {
							loginModules.runLoginRules(applicableLoginRules, context);
						} finally {
							applyLoginRulesEntry.log();
						}
						McClientContextManager.setContextInMDC(context);
						final MiSet<MiKey> newLoginRuleSet = context.getLoginRules();
						// Under applyAll the environment is always dropped, because re-running
						// rules may change the principals without changing the rule set.
						if (applyAll || !orgLoginRuleSet.equalsTS(newLoginRuleSet)) {
							if (logger.isDebugEnabled()) {
								logger.debug("Login rule set has changed: {} -> {}", orgLoginRuleSet, newLoginRuleSet);
							}
							// In this case, we don't do new server call. Just remove environment from our cache
							removeUserServerEnvironment(context.getSubject());
						}
					} catch (final Throwable cause) {
						entry.error(cause);
						throw cause;
					}
					return null;
				}
			});
		} catch (final Exception ex) {
			throw McCallException.createFrom(ex);
		}
	}

	private static MiSet<MiKey> getApplicableLoginRules(final MiSet<MiKey> loginRules, final MiClientContext context) {
		final MiSet<MiKey> res = McTypeSafe.hashSet();
		for (final MiKey loginRule : loginRules) {
			if (shouldResolveLoginRule(loginRule, context)) {
				res.add(loginRule);
			}
		}
		return res;
	}

	private static boolean shouldResolveLoginRule(final MiKey loginRule, final MiClientContext context) {
		if (loginRule.isUndefined()) {
			return false;
		}

		final MiSet<Principal> principals = context.getPrincipalsFromLoginRule(loginRule);
		// An empty principal set means the rule has never been applied in this context.
		final boolean wasLoginRuleApplied = !principals.isEmpty();
		final boolean isAnyPrincipalExpired = anyPrincipalExpired(principals);

		return !wasLoginRuleApplied || isAnyPrincipalExpired;
	}

	private static boolean anyPrincipalExpired(final MiSet<Principal> principals) {
		for (final Principal principal : principals) {
			// Principals that are not MiExpirable never count as expired.
			if (principal instanceof MiExpirable) {
				final MiExpirable expirablePrincipal = (MiExpirable)principal;
				if (expirablePrincipal.isExpired()) {
					if (logger.isDebugEnabled()) {
						logger.debug("Principal " + principal + " has expired and needs to be renewed.");
					}
					return true;
				}
			}
		}
		return false;
	}
}
