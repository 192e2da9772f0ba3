package com.zalralix.api.security;

import javax.security.auth.callback.TextOutputCallback;

/**
 * A text shown to the user at login that the user may choose to hide.
 */
public class McHideableTextOutputCallback extends TextOutputCallback {

	private static final long serialVersionUID = 1L;

	/**
	 * TextOutputCallback rejects a message type other than INFORMATION, WARNING or ERROR, and a
	 * null message.
	 */
	public McHideableTextOutputCallback(final int messageType, final String message) {
		super(messageType, message);
	}
}
