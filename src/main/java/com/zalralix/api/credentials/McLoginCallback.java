package com.zalralix.api.credentials;

import com.zalralix.api.callbacks.McCallbackMethod;

import java.util.Arrays;

import javax.security.auth.callback.Callback;

/**
 * Asks the client to answer a login module's JAAS callbacks (name, password, ...); the answer is
 * the array of answered callbacks.
 */
public final class McLoginCallback extends McCallbackMethod<Callback[]> {

	private static final long serialVersionUID = 1L;

	private final Callback[] callbacks;

	private McLoginCallback(final Callback[] callbacks) {
		// The array is kept, not copied, so getCallbacks hands out this same array.
		this.callbacks = callbacks;
	}

	public static McLoginCallback create(final Callback[] callbacks) {
		return new McLoginCallback(callbacks);
	}

	public Callback[] getCallbacks() {
		return callbacks;
	}

	@Override
	public String toString() {
		// Arrays.toString lists each callback by its own toString, and prints "null" for a null
		// array.
		return "McLoginCallback " + Arrays.toString(callbacks);
	}
}
