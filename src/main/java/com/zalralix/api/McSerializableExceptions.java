package com.zalralix.api;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Makes exceptions safe to send to the client: one that does not serialize is replaced by a
 * McCallException with the same message and stack trace and a safe cause.
 */
public final class McSerializableExceptions {

	private McSerializableExceptions() {
	}

	/**
	 * @return the throwable itself when it serializes; otherwise a McCallException copy (a
	 *         McCallException stays a McCallException)
	 */
	public static Throwable castSafeException(final Throwable throwable) {
		// Null comes back as null, and a throwable that serializes is not copied.
		if (throwable == null || serializes(throwable)) {
			return throwable;
		}
		// The cause is made safe in turn, so the whole cause chain can be sent.
		final Throwable cause = throwable.getCause();
		final McCallException copy;
		if (throwable instanceof McCallException) {
			final McCallException callException = (McCallException)throwable;
			// This keeps the user message and the choice to hide or show the trace.
			copy = new McCallException(callException.getMsg(), castSafeException(cause), callException.showStackTrace());
		} else {
			// toString keeps the original class name in the message, because the copy's class is
			// McCallException; the trace is always shown.
			copy = new McCallException(throwable.toString(), castSafeException(cause), true);
		}
		// The copy carries the original trace rather than the trace of this method.
		copy.setStackTrace(throwable.getStackTrace());
		return copy;
	}

	private static boolean serializes(final Throwable throwable) {
		// This writes the whole object graph into a discarding stream; a NotSerializableException
		// anywhere in the graph is an IOException and gives false.
		try (ObjectOutputStream out = new ObjectOutputStream(OutputStream.nullOutputStream())) {
			out.writeObject(throwable);
			return true;
		} catch (final IOException e) {
			return false;
		}
	}
}
