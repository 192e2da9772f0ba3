package com.zalralix.api.sysmsg;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * A user's view of the server's system messages: reads them by scope and moves them between
 * scopes.
 */
public interface MiSystemMessageApi {

	/**
	 * The messages of the given scope that match the filter.
	 */
	MiSet<McSystemMessage> getMessages(McSystemMessage.Scope scope, Predicate<McSystemMessage> filter);

	/**
	 * Puts the messages with the given digests into the scope (ALL dismisses them, VISIBLE shows
	 * them again); true when any message changed its scope.
	 */
	boolean setMessageScope(McSystemMessage.Scope scope, Collection<MiKey> digests);
}
