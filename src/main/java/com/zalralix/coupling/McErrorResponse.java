package com.zalralix.coupling;

import com.zalralix.api.McCallException;
import com.zalralix.api.McSerializableExceptions;
import com.zalralix.api.MiClientContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * This class encapsulates a failed request for the McAuthenticationManager.
 * It contains an error instead of a result, and the client context resulting from the request.
 * <p>
 * See {@link com.zalralix.coupling.McAuthenticationManager} for more information.
 *
 * @param <T> The type of the return value.
 *
 */
public class McErrorResponse<T> implements MiContextResponse<T> {
	private static final long serialVersionUID = 1L;
	McCallException exception;
	MiClientContext context;

	public McErrorResponse(final McCallException exception, final MiClientContext context) {
		this.exception = exception;
		this.context = context;
	}

	@Override
	public T getResult() throws McCallException {
		throw exception;
	}

	@Override
	public T getResultOrCause() throws Exception {
		final Throwable cause = exception.getCause();
		// Throws the wrapped cause when it is a distinct Exception, otherwise the McCallException
		// itself; a cause that is only an Error is never thrown here.
		if (cause != null && cause != exception && cause instanceof Exception) {
			throw (Exception)cause;
		} else {
			throw exception;
		}
	}

	@Override
	public MiClientContext getContext() {
		return context;
	}

	@Override
	public MiOpt<McCallException> getExceptionPtr() {
		return McOpt.opt(exception);
	}

	/**
	 * On serialization this object is replaced by one holding the exception from
	 * castSafeException.
	 */
	private Object writeReplace() {
		final McCallException safeException = (McCallException)McSerializableExceptions.castSafeException(exception);
		return new McErrorResponse<>(safeException, context);
	}

}
