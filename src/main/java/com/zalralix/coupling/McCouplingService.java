package com.zalralix.coupling;

import com.zalralix.api.McCallException;
import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.coupling.protocol.McClientContext;

import javax.security.auth.Subject;

/**
 * The server side of MiCouplingService: gives out client contexts and runs the client's requests
 * in them through one authentication manager.
 */
public class McCouplingService implements MiCouplingService {

	/**
	 * One manager serves all calls. Its per-call state lives in a static thread-local, so requests
	 * on different threads keep separate client data.
	 */
	private final McAuthenticationManager authenticationManager = new McAuthenticationManager();

	@Override
	public <T> T echo(final T input) {
		return input;
	}

	@Override
	public MiClientContext createContext() {
		// Nothing is logged in yet, because the subject is new and has no principals.
		return new McClientContext(new Subject(), McEnvironment.UNDEFINED, null);
	}

	/**
	 * Logs the context out by all its login rules.
	 */
	@Override
	public void disposeContext(final MiClientContext context) throws McCallException {
		authenticationManager.logout(context);
	}

	/**
	 * Runs the request in the combined context; login prompts go to the client's callback. The
	 * handler is not serialized with the context, so it is set on every call.
	 */
	@Override
	public <T> MiContextResponse<T> executeRequest(final MiClientRequest<T> request, final MiClientContext context, final MiCallbackHandler callback) {
		((McClientContext)context).setCallbackHandler(new McZalralixLoginCallbackHandler(callback));
		// The request reads the active client context, which at this point is the combined context
		// set by runInCombinedContext. The context must be an McClientContext, because the cast
		// above fails with ClassCastException for any other type.
		return authenticationManager.runInCombinedContext(context, () -> request.execute(McClientContextManager.getClientContext().get()));
	}
}
