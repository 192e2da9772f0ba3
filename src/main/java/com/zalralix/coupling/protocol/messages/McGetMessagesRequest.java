/*
 * Server-side lookup of system messages, filtered by a scope and optionally by message digests.
 * The constructor chosen sets up the filter, and the base class runs execute with a leased server
 * API.
 */
package com.zalralix.coupling.protocol.messages;

import com.zalralix.api.MiServerApi;
import com.zalralix.api.sysmsg.McSystemMessage;
import com.zalralix.api.sysmsg.MiSystemMessageApi;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.Predicate;

/**
 * Request to lookup the current messages (if any) available on the server that matches the given scope and/or
 * messageIDs (if provided).
 */
public class McGetMessagesRequest extends McMessageRequestBase<MiSet<McSystemMessage>> {

	private static final long serialVersionUID = 1L;

	/**
	 * A single shared predicate that accepts every message, used when no IDs are given.
	 */
	private final static Predicate<McSystemMessage> TRUE_PREDICATE = m -> true;

	private final McSystemMessage.Scope scope;
	private final Collection<MiKey> messageIDs;

	@Override
	protected MiSet<McSystemMessage> execute(final MiServerApi serverApi) throws Exception {
		final MiSystemMessageApi systemMessageApi = serverApi.getSystemMessageApi();
		// With no IDs, every message in the scope matches; otherwise a message matches only if its
		// digest is among the IDs.
		final Predicate<McSystemMessage> predicate = this.messageIDs.isEmpty() ? TRUE_PREDICATE
				: msg -> this.messageIDs.contains(msg.getDigest());
		return systemMessageApi.getMessages(this.scope, predicate);
	}

	public McGetMessagesRequest() {
		// The default is the VISIBLE scope with no ID filter.
		this(McSystemMessage.Scope.VISIBLE);
	}

	public McGetMessagesRequest(final McSystemMessage.Scope scope) {
		super("get-messages(%s)", scope);
		this.messageIDs = new HashSet<>();
		this.scope = scope;
	}

	public McGetMessagesRequest(final Collection<MiKey> messageIDs) {
		super("get-messages(%s)", messageIDs);
		// With IDs given the scope is ALL, so the digests alone decide. Copying into a HashSet
		// drops duplicates and shields the request from later changes to the caller's collection.
		this.scope = McSystemMessage.Scope.ALL;
		this.messageIDs = new HashSet<>();
		this.messageIDs.addAll(messageIDs);
	}

	@Override
	public String toString() {
		return String.format("%s [scope=%s, identity=%s]", getClass().getSimpleName(), this.scope, this.identity);
	}

}
