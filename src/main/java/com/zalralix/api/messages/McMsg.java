package com.zalralix.api.messages;

import java.io.Serializable;

/**
 * A message for the user; toString gives its text.
 */
public final class McMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String text;

	private McMsg(final String text) {
		this.text = text;
	}

	/**
	 * The text is read once here, so the message keeps the wording it had at creation.
	 */
	public static McMsg msg(final McApiText.MiText text) {
		return new McMsg(text.getText());
	}

	@Override
	public String toString() {
		return text;
	}
}
