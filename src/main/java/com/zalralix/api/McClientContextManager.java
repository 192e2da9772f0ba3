package com.zalralix.api;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import javax.security.auth.Subject;

import org.slf4j.MDC;

/**
 * Per-thread stack of client contexts: the top one is the context the running action belongs
 * to.
 */
public final class McClientContextManager {

	/**
	 * MDC keys; log patterns that read these values depend on the exact names.
	 */
	private static final String MDC_IDENTITY = "zalralix.identity";
	private static final String MDC_LOGIN_RULES = "zalralix.loginRules";

	/**
	 * ArrayDeque push adds at the head and peek reads the head, so the head is the innermost
	 * context.
	 */
	private static final ThreadLocal<Deque<MiClientContext>> CONTEXTS = ThreadLocal.withInitial(ArrayDeque::new);

	/**
	 * Handle from setState; closing it takes the context off the stack again.
	 */
	public interface State extends AutoCloseable {
		@Override
		void close();
	}

	private McClientContextManager() {
	}

	/**
	 * @return the innermost context of this thread, none outside any context
	 */
	public static MiOpt<MiClientContext> getClientContext() {
		// peek gives null on an empty stack, which becomes none.
		return McOpt.opt(CONTEXTS.get().peek());
	}

	/**
	 * Runs the action with the context on top of the stack and as the context's subject; the
	 * exception of a failed action is thrown as it is, not wrapped.
	 */
	public static <T> T runInContext(final MiClientContext context, final PrivilegedExceptionAction<T> action) throws Exception {
		// The context is pushed before the subject switch, so the action already sees it through
		// getClientContext.
		push(context);
		try {
			return Subject.doAs(context.getSubject(), action);
		} catch (final PrivilegedActionException e) {
			// The action's checked exception is thrown as it is; doAs wraps only checked
			// exceptions, so runtime exceptions pass through unwrapped anyway.
			throw e.getException();
		} finally {
			// This runs on success and on failure, so a failed action never leaves its context on
			// the stack.
			remove(context);
		}
	}

	/**
	 * Puts the context on top of the stack until the returned state is closed.
	 */
	public static State setState(final MiClientContext context, final PrivilegedExceptionAction<?> action) {
		push(context);
		// Closing a second time finds no match and does nothing.
		return () -> remove(context);
	}

	/**
	 * Writes the context's identity and login rules to the logging MDC of this thread.
	 */
	public static void setContextInMDC(final MiClientContext context) {
		// String.valueOf writes "null" rather than failing when the context has no identity or
		// rules.
		MDC.put(MDC_IDENTITY, String.valueOf(context.getIdentity()));
		MDC.put(MDC_LOGIN_RULES, String.valueOf(context.getLoginRules()));
	}

	private static void push(final MiClientContext context) {
		CONTEXTS.get().push(context);
	}

	/**
	 * Removes this very context (by identity, not equals), normally the top one.
	 */
	private static void remove(final MiClientContext context) {
		final Deque<MiClientContext> contexts = CONTEXTS.get();
		// The iterator starts at the head, so when one context was pushed twice, the innermost
		// copy goes first.
		for (final Iterator<MiClientContext> it = contexts.iterator(); it.hasNext();) {
			// Compared with == so that equal but distinct contexts nested on one thread are not
			// mixed up.
			if (it.next() == context) {
				it.remove();
				return;
			}
		}
	}
}
