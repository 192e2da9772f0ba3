package com.zalralix.api.callbacks;

import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * A call from the server to the client's callback handler, answered with a T.
 */
public interface MiCallbackMethod<T> extends Serializable {

	/**
	 * @return how long the client may take to answer, in seconds
	 */
	MiOpt<Integer> getTimeout();

	/**
	 * Null clears the timeout.
	 */
	void setTimeout(Integer timeout);

	/**
	 * @param context where in the client (window, workspace, pane) the call comes from
	 */
	void setContext(MiRequestContext context);
}
