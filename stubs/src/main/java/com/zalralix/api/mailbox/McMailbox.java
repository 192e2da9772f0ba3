package com.zalralix.api.mailbox;

import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.security.Principal;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the application server's mailbox: an in-memory message queue per user name.
 */
public final class McMailbox {

	/**
	 * What fetching does to the fetched messages.
	 */
	public enum Action {
		DELETE
	}

	private static final class McMailboxMessage implements MiMessage {

		private static final long serialVersionUID = 1L;

		private final String text;

		McMailboxMessage(final String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private static final Map<String, McMailbox> MAILBOXES = new ConcurrentHashMap<>();

	private final Queue<MiMessage> messages = new ConcurrentLinkedQueue<>();

	private McMailbox() {
	}

	/**
	 * The mailbox of the user of the current subject; none without a user.
	 */
	public static MiOpt<McMailbox> getCurrent() {
		return McZalralixPrincipal.getFromSubject(McJaasUtil.getSubject()).map(Principal::getName).map(McMailbox::forUser);
	}

	public static McMailbox forUser(final String userName) {
		return MAILBOXES.computeIfAbsent(userName, name -> new McMailbox());
	}

	public void post(final String text) {
		messages.add(new McMailboxMessage(text));
	}

	/**
	 * The queued messages in posting order; DELETE takes them out of the mailbox.
	 */
	public Iterable<MiMessage> getAllMessages(final Action action) {
		final MiList<MiMessage> result = McTypeSafe.createArrayList();
		for (MiMessage message = messages.poll(); message != null; message = messages.poll()) {
			result.add(message);
		}
		return result;
	}
}
