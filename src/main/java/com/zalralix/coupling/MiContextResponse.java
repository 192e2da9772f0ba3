/*
 * Carries the outcome of an action run in a combined context: either its value or an
 * McCallException, plus the resulting client context.
 */
package com.zalralix.coupling;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiClientContext;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

public interface MiContextResponse<T> extends Serializable {
	T getResult() throws McCallException; // NOSONAR

	/**
	 * Error responses may throw the wrapped exception's own cause rather than the McCallException
	 * itself.
	 */
	T getResultOrCause() throws Exception;

	MiClientContext getContext();

	MiOpt<McCallException> getExceptionPtr();
}
