package com.zalralix.coupling;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.coupling.protocol.McClientContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * This class encapsulates a successful request for the McAuthenticationManager.
 * It contains the resulting context as well as the actual result of running the given action.
 * <p>
 * See {@link com.zalralix.coupling.McAuthenticationManager} for more information.
 *
 * @param <T> The type of the return value.
 */
public final class McContextResponse<T> implements MiContextResponse<T> {
	private static final long serialVersionUID = 1L;
	private final T result;
	private final MiClientContext context;

	public McContextResponse(final T result, final MiClientContext context) {
		this.result = result;
		// Holds its own McClientContext built from the given context, separate from the caller's
		// object.
		this.context = new McClientContext(context);
	}

	@Override
	public T getResult() {
		return result;
	}

	@Override
	public T getResultOrCause() throws Exception {
		return getResult();
	}

	@Override
	public MiClientContext getContext() {
		return context;
	}

	@Override
	public MiOpt<McCallException> getExceptionPtr() {
		return McOpt.none();
	}

	@Override
	public String toString() {
		return "McContextResponse [result=" + result + ", context=" + context + "]";
	}
}
