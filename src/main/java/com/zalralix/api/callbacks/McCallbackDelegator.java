package com.zalralix.api.callbacks;

import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * A callback handler that hands every callback on to the handler it wraps.
 */
public class McCallbackDelegator implements MiCallbackHandler, Serializable {

	/**
	 * Serialized form version.
	 */
	private static final long serialVersionUID = 1L;

	private final MiCallbackHandler delegate;

	public McCallbackDelegator(final MiCallbackHandler delegate) {
		this.delegate = delegate;
	}

	/**
	 * Adds no behaviour; the delegate's answer and exceptions pass through unchanged.
	 */
	@Override
	public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> method) throws Exception {
		return delegate.handleCallback(method);
	}
}
