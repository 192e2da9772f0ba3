package com.zalralix.api.security;

import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;

/**
 * The login callbacks the platform knows.
 */
public interface MiSecurityCallbacks {

	/**
	 * One method per callback kind, each given the callback and its index in the array.
	 */
	interface MiVisitor {

		void choiceCallback(ChoiceCallback callback, int index);

		void confirmationCallback(ConfirmationCallback callback, int index);

		/**
		 * Receives the hideable text output instead of textOutputCallback, never both, because
		 * dispatch tests for it first.
		 */
		void hideableTextOutputCallback(McHideableTextOutputCallback callback, int index);

		void nameCallback(NameCallback callback, int index);

		void passwordCallback(PasswordCallback callback, int index);

		void textInputCallback(TextInputCallback callback, int index);

		void textOutputCallback(TextOutputCallback callback, int index);

		/**
		 * This is the platform's own callback kind. Callbacks of kinds with no method here are
		 * never passed to the visitor.
		 */
		void zalralixPrincipalCallback(McZalralixPrincipalCallback callback, int index);
	}
}
