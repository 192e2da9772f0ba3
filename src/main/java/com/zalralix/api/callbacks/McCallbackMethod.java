/*
 * Callbacks the server sends to the client's callback handler share this base, which keeps the
 * request context and an optional timeout. The nested classes carry either an error with its
 * optional cause or a message to show, and both answer with Void.
 */
package com.zalralix.api.callbacks;

import com.zalralix.api.messages.McMsg;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Base of the server's callbacks: holds the request context and the timeout.
 */
public abstract class McCallbackMethod<T> implements MiCallbackMethod<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaced, not copied, by setContext, so the callback keeps a reference to the caller's
	 * context object.
	 */
	private MiRequestContext context;
	/**
	 * Null until setTimeout is called; getTimeout turns null into none, so null means no timeout
	 * is given.
	 */
	private Integer timeout;

	@Override
	public MiOpt<Integer> getTimeout() {
		return McOpt.opt(timeout);
	}

	@Override
	public void setTimeout(final Integer timeout) {
		this.timeout = timeout;
	}

	@Override
	public void setContext(final MiRequestContext context) {
		this.context = context;
	}

	/**
	 * Tells the client about an error.
	 */
	public static class McErrorCallback extends McCallbackMethod<Void> {

		private static final long serialVersionUID = 1L;

		private final String message;
		private final MiOpt<Throwable> cause;

		public McErrorCallback(final String message, final MiOpt<Throwable> cause) {
			this.message = message;
			this.cause = cause;
		}

		public String getMessage() {
			return message;
		}

		public MiOpt<Throwable> getCause() {
			return cause;
		}

		/**
		 * Shows only the message, not the cause.
		 */
		@Override
		public String toString() {
			return "McErrorCallback [" + message + "]";
		}
	}

	/**
	 * Tells the client a message to show.
	 */
	public static class McNotificationCallback extends McCallbackMethod<Void> {

		private static final long serialVersionUID = 1L;

		private final McMsg msg;

		public McNotificationCallback(final McMsg msg) {
			this.msg = msg;
		}

		@Override
		public String toString() {
			return "McNotificationCallback [" + msg + "]";
		}
	}
}
