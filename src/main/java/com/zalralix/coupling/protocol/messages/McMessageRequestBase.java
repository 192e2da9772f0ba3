/*
 * Shared base for message requests. Construction gives each request a fresh UUID identity and a
 * formatted description. Executing with a client context leases the server API for the current
 * JAAS subject and passes it to the subclass's execute.
 */
package com.zalralix.coupling.protocol.messages;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.McServerApiServices;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.MiServerApi;
import com.zalralix.api.MiUserLease;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.MiIdentity;

public abstract class McMessageRequestBase<T> implements MiClientRequest<T> {

	final protected MiIdentity identity;
	final protected String description;

	protected McMessageRequestBase(final String format, final Object... args) {
		identity = new MiIdentity.UUID();
		description = String.format(format, args);
	}

	abstract protected T execute(MiServerApi serverApi) throws Exception;

	@Override
	public MiIdentity getIdentity() {
		return this.identity;
	}

	public String getRequestDescription() {
		return this.description;
	}

	@Override
	public T execute(final MiClientContext context) throws Exception {
		// Runs inside the client context, so the subject that McJaasUtil reads is the caller's.
		return McClientContextManager.runInContext(context, () -> {
			// try-with-resources closes the lease after the subclass returns or throws.
			try (MiUserLease userLease = McServerApiServices.get().getUserLease(McJaasUtil.getSubject())) {
				return McMessageRequestBase.this.execute(userLease.get());
			}
		});
	}

}
