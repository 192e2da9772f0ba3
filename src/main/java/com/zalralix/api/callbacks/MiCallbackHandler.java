package com.zalralix.api.callbacks;

import com.zalralix.util.MiOpt;

import java.rmi.Remote;

/**
 * The client's callback handler: the server calls it back during a request (login prompts,
 * errors, notifications). Remote, so it is passed by reference and called back over the
 * connection.
 */
public interface MiCallbackHandler extends Remote {

	/**
	 * @return the client's answer, none when the client gives none
	 */
	<T> MiOpt<T> handleCallback(MiCallbackMethod<T> method) throws Exception;
}
