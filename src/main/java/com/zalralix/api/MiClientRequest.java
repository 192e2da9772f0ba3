package com.zalralix.api;

import com.zalralix.util.MiIdentity;

import java.io.Serializable;

/**
 * A request the client sends to be executed on the server in its client context.
 */
public interface MiClientRequest<T> extends Serializable {

	/**
	 * Runs on the server with the client's context.
	 */
	T execute(MiClientContext context) throws Exception;

	/**
	 * Requests without an identity of their own have the undefined one.
	 */
	default MiIdentity getIdentity() {
		// Override this when the request must be told apart from others, for example in the
		// logging MDC.
		return MiIdentity.undefined();
	}
}
