package com.zalralix.api.messages;

/**
 * Texts the coupling sends to the user.
 */
public final class McApiText {

	/**
	 * A text the user sees.
	 */
	public interface MiText {
		String getText();
	}

	private McApiText() {
	}

	/**
	 * A new text object each call; its wording is fixed.
	 */
	public static McApiText.MiText recordNotShown() {
		return () -> "The record is saved, but it is not shown because it does not match the current search.";
	}
}
