/*
 * Bridges JAAS login callbacks to a callback-delegation layer. handle wraps the server's Callback
 * array in a McLoginCallback and passes it to the inherited handleCallback. When the answers come
 * back in a different array, each answer is written into the server callback at the same position.
 * Callback methods other than login callbacks that arrive through handleCallback go straight to
 * the inherited implementation. Because answers end up in the array passed to handle, its caller
 * reads results from that array, and a type mismatch between paired callbacks is logged and
 * skipped rather than failing the login.
 */
package com.zalralix.coupling;

import com.zalralix.api.callbacks.McCallbackDelegator;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.security.McHideableTextOutputCallback;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixPrincipalCallback;
import com.zalralix.api.security.McSecurityCallbacks;
import com.zalralix.api.security.MiSecurityCallbacks;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callback handler which relays login callbacks to a delegate handler and copies
 * the answers back into the original callbacks.
 */
public class McZalralixLoginCallbackHandler extends McCallbackDelegator implements CallbackHandler {

	/**
	 * Receives the type-mismatch errors and the missing-principal debug message from copyBack.
	 */
	private static final Logger logger = LoggerFactory.getLogger(McZalralixLoginCallbackHandler.class);

	public McZalralixLoginCallbackHandler(final MiCallbackHandler handler) {
		super(handler);
	}

	@Override
	public void handle(final Callback[] serverCallbacks) throws IOException, UnsupportedCallbackException {
		McLoginCallback loginCallback = McLoginCallback.create(serverCallbacks);
		// The returned option is ignored because the answers are written into serverCallbacks in
		// place; any exception, checked or not, is rethrown through McError.create, so callers see
		// what that factory builds rather than the original type.
		try {
			handleLoginCallback(loginCallback);
		} catch (Exception e) {
			throw McError.create(e);
		}
	}

	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws RemoteException, Exception {
		// Login callbacks get the copy-back step; the resulting array option goes through
		// McOpt.unsafecast to fit the caller's type parameter T.
		if (callback instanceof McLoginCallback) {
			return McOpt.unsafecast(handleLoginCallback((McLoginCallback)callback));
		} else {
			return super.handleCallback(callback);
		}
	}

	/**
	 * Returns the server array once the inherited handler has produced an answer; an empty result
	 * is passed through unchanged and leaves the server callbacks untouched.
	 */
	private MiOpt<Callback[]> handleLoginCallback(final McLoginCallback loginCallback) throws RemoteException, Exception {
		Callback[] serverCallbacks = loginCallback.getCallbacks();
		MiOpt<Callback[]> handledCallback = super.handleCallback(loginCallback);
		if (handledCallback.isDefined()) {
			Callback[] clientCallbacks = handledCallback.get();
			// Arrays inherit Object.equals, so this is an identity check: if the handler answered
			// in the very same array, the server callbacks already hold the answers.
			if (serverCallbacks.equals(clientCallbacks)) {
				// same instance, so there is nothing to copy back
			} else {
				copyBack(clientCallbacks, serverCallbacks);
			}
			return McOpt.opt(serverCallbacks);
		} else {
			return handledCallback;
		}
	}

	/**
	 * Client and server arrays are paired by position, so clientCallbacks[i] must answer
	 * serverCallbacks[i]; dispatch calls the visitor method that matches each client callback's
	 * type, passing its index.
	 */
	private void copyBack(final Callback[] clientCallbacks, final Callback[] serverCallbacks) {
		McSecurityCallbacks.dispatch(clientCallbacks, new MiSecurityCallbacks.MiVisitor() {
			// only callbacks that carry an answer need to be copied back to the server callbacks

			@Override
			public void choiceCallback(final ChoiceCallback clientChoiceCallback, final int index) {
				Callback serverCallback = serverCallbacks[index];
				if (serverCallback instanceof ChoiceCallback) {
					ChoiceCallback serverChoiceCallback = (ChoiceCallback)serverCallback;

					int[] selectedIndexes = clientChoiceCallback.getSelectedIndexes();
					// With multiple selection the whole client array is copied, null included;
					// with single selection only the first index is kept, e.g. a client selection
					// of {2, 5} sets server index 2, and a null or empty selection leaves the
					// server callback unchanged.
					if (serverChoiceCallback.allowMultipleSelections()) {
						serverChoiceCallback.setSelectedIndexes(selectedIndexes);
					} else if ((selectedIndexes != null) && (selectedIndexes.length > 0)) {
						int selectedIndex = selectedIndexes[0];
						serverChoiceCallback.setSelectedIndex(selectedIndex);
					}
				} else if (logger.isErrorEnabled()) {
					// A server callback of another type at the same index is only logged, not
					// thrown, so the remaining callbacks are still copied.
					logger.error("The server callback could not be cast to a ChoiceCallback: {}", serverCallback);
				}
			}

			@Override
			public void confirmationCallback(final ConfirmationCallback clientConfirmationCallback, final int index) {
				Callback serverCallback = serverCallbacks[index];
				if (serverCallback instanceof ConfirmationCallback) {
					ConfirmationCallback serverConfirmationCallback = (ConfirmationCallback)serverCallback;
					// Only the chosen index is copied; the server callback keeps its own option
					// list.
					serverConfirmationCallback.setSelectedIndex(clientConfirmationCallback.getSelectedIndex());
				} else if (logger.isErrorEnabled()) {
					logger.error("The server callback could not be cast to a ConfirmationCallback: {}", serverCallback);
				}
			}

			@Override
			public void nameCallback(final NameCallback clientNameCallback, final int index) {
				Callback serverCallback = serverCallbacks[index];
				if (serverCallback instanceof NameCallback) {
					NameCallback serverNameCallback = (NameCallback)serverCallback;
					serverNameCallback.setName(clientNameCallback.getName());
				} else if (logger.isErrorEnabled()) {
					logger.error("The server callback could not be cast to a NameCallback: {}", serverCallback);
				}
			}

			@Override
			public void passwordCallback(final PasswordCallback clientPasswordCallback, final int index) {
				Callback serverCallback = serverCallbacks[index];
				if (serverCallback instanceof PasswordCallback) {
					PasswordCallback serverPasswordCallback = (PasswordCallback)serverCallback;
					serverPasswordCallback.setPassword(clientPasswordCallback.getPassword());
				} else if (logger.isErrorEnabled()) {
					logger.error("The server callback could not be cast to a PasswordCallback: {}", serverCallback);
				}
			}

			@Override
			public void textInputCallback(final TextInputCallback clientTextInputCallback, final int index) {
				Callback serverCallback = serverCallbacks[index];
				if (serverCallback instanceof TextInputCallback) {
					TextInputCallback serverTextInputCallback = (TextInputCallback)serverCallback;
					serverTextInputCallback.setText(clientTextInputCallback.getText());
				} else if (logger.isErrorEnabled()) {
					logger.error("The server callback could not be cast to a TextInputCallback: {}", serverCallback);
				}
			}

			@Override
			public void textOutputCallback(final TextOutputCallback clientTextOutputCallback, final int index) {
			// nothing - text output carries no answer to copy back
			}

			@Override
			public void hideableTextOutputCallback(final McHideableTextOutputCallback clientTextOutputCallback, final int index) {
			// nothing - text output carries no answer to copy back
			}

			@Override
			public void zalralixPrincipalCallback(final McZalralixPrincipalCallback clientPrincipalCallback, final int index) {
				Callback serverCallback = serverCallbacks[index];
				// Only a defined principal is copied; an empty one leaves the server callback's
				// principal as it was and is only noted at debug level.
				if (clientPrincipalCallback.getPrincipal().isDefined()) {
					if (serverCallback instanceof McZalralixPrincipalCallback) {
						McZalralixPrincipalCallback serverPrincipalCallback = (McZalralixPrincipalCallback)serverCallback;
						// The cast assumes the client callback's defined principal is always a
						// McZalralixPrincipal; any other type throws ClassCastException.
						serverPrincipalCallback.setPrincipal((McZalralixPrincipal)clientPrincipalCallback.getPrincipal().get());
					} else if (logger.isErrorEnabled()) {
						logger.error("The server callback could not be cast to a McZalralixPrincipalCallback: {}", serverCallback);
					}
				} else {
					if (logger.isDebugEnabled()) {logger.debug("Principal not defined in the client callback");}
				}
			}

		});
	}

}
