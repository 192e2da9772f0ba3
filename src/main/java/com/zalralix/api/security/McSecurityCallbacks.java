/*
 * Walks an array of login callbacks in order and hands each one to the visitor method for its
 * kind, along with its array position. A visitor can then answer or show the callbacks without its
 * own chain of type tests. A callback that matches none of the listed kinds gets no visitor call.
 */
package com.zalralix.api.security;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;

/**
 * Dispatches login callbacks to a visitor by kind; callbacks of other kinds are skipped.
 */
public final class McSecurityCallbacks {

	/**
	 * Private constructor, so the class is used only through its static method.
	 */
	private McSecurityCallbacks() {
	}

	/**
	 * The array must be non-null; an empty array makes no visitor calls, and a null element
	 * matches no test and is skipped.
	 */
	public static void dispatch(final Callback[] callbacks, final MiSecurityCallbacks.MiVisitor visitor) {
		// The index passed on is the array position, e.g. with [name, password] the password
		// callback is visited with index 1.
		for (int index = 0; index < callbacks.length; index++) {
			final Callback callback = callbacks[index];
			// The hideable text output is a text output too, so it is tested first.
			if (callback instanceof McHideableTextOutputCallback) {
				visitor.hideableTextOutputCallback((McHideableTextOutputCallback)callback, index);
			} else if (callback instanceof TextOutputCallback) {
				visitor.textOutputCallback((TextOutputCallback)callback, index);
			} else if (callback instanceof ChoiceCallback) {
				visitor.choiceCallback((ChoiceCallback)callback, index);
			} else if (callback instanceof ConfirmationCallback) {
				visitor.confirmationCallback((ConfirmationCallback)callback, index);
			} else if (callback instanceof NameCallback) {
				visitor.nameCallback((NameCallback)callback, index);
			} else if (callback instanceof PasswordCallback) {
				visitor.passwordCallback((PasswordCallback)callback, index);
			} else if (callback instanceof TextInputCallback) {
				visitor.textInputCallback((TextInputCallback)callback, index);
			} else if (callback instanceof McZalralixPrincipalCallback) {
				visitor.zalralixPrincipalCallback((McZalralixPrincipalCallback)callback, index);
			}
		}
	}
}
