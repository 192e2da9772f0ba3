package com.zalralix.api.sysmsg;

import com.zalralix.server.McSampleData;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the application server's system message store: the messages are the lines of
 * sysmsg.csv in the sample folder (one message text per line); which of them each user has
 * dismissed is kept in memory.
 */
public final class McSystemMessageStore implements MiSystemMessageApi {

	private static final Map<String, Set<MiKey>> DISMISSED = new ConcurrentHashMap<>();

	private final Set<MiKey> dismissed;

	private McSystemMessageStore(final Set<MiKey> dismissed) {
		this.dismissed = dismissed;
	}

	public static MiSystemMessageApi forUser(final String userName) {
		return new McSystemMessageStore(DISMISSED.computeIfAbsent(userName, name -> ConcurrentHashMap.newKeySet()));
	}

	@Override
	public MiSet<McSystemMessage> getMessages(final McSystemMessage.Scope scope, final Predicate<McSystemMessage> filter) {
		final MiSet<McSystemMessage> result = McTypeSafe.createLinkedHashSet();
		for (final McSystemMessage message : readMessages()) {
			if ((scope == McSystemMessage.Scope.ALL || !dismissed.contains(message.getDigest())) && filter.test(message)) {
				result.add(message);
			}
		}
		return result;
	}

	@Override
	public boolean setMessageScope(final McSystemMessage.Scope scope, final Collection<MiKey> digests) {
		boolean changed = false;
		for (final MiKey digest : digests) {
			changed |= scope == McSystemMessage.Scope.ALL ? dismissed.add(digest) : dismissed.remove(digest);
		}
		return changed;
	}

	private static List<McSystemMessage> readMessages() {
		try {
			return Files.readAllLines(McSampleData.file("sysmsg.csv")).stream().map(McSystemMessage::new).toList();
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
