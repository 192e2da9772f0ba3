/*
 * Server-side request that changes the scope of one or more system messages, chosen by their
 * digests. The base class supplies the leased server API, and the result is whatever
 * setMessageScope reports.
 */
package com.zalralix.coupling.protocol.messages;

import com.zalralix.api.MiServerApi;
import com.zalralix.api.sysmsg.McSystemMessage;
import com.zalralix.api.sysmsg.MiSystemMessageApi;
import com.zalralix.util.MiKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Request to modify the scope (see McSystemMessage.Scope) of one or more of the available messages registered on the
 * server.
 */
public class McSetMessageScopeRequest extends McMessageRequestBase<Boolean> {

	private static final long serialVersionUID = 1L;

	private final McSystemMessage.Scope scope;
	private final Collection<MiKey> messageDigests;

	public McSetMessageScopeRequest(final McSystemMessage.Scope scope, final MiKey messageDigest) {
		// A single digest is wrapped in a one-element list, so both constructors share one path.
		this(scope, Arrays.asList(messageDigest));
	}

	public McSetMessageScopeRequest(final McSystemMessage.Scope scope, final Collection<MiKey> messageDigests) {
		super("set-message-scope(%s, %s)", scope, messageDigests);
		this.messageDigests = new ArrayList<>();
		this.scope = scope;
		// The digests are copied into a list that keeps their order and any duplicates, so later
		// changes to the caller's collection do not reach the request.
		this.messageDigests.addAll(messageDigests);
	}

	@Override
	protected Boolean execute(final MiServerApi serverApi) throws Exception {
		final MiSystemMessageApi systemMessageApi = serverApi.getSystemMessageApi();
		return systemMessageApi.setMessageScope(this.scope, this.messageDigests);
	}

	@Override
	public String toString() {
		return String.format("%s [scope=%s, identity=%s]", getClass().getSimpleName(), this.scope, this.identity);
	}

}
