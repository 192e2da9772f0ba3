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

	private enum MeText implements MiText {
		RECORD_NOT_SHOWN("The record is saved, but it is not shown because it does not match the current search.");

		private final String text;

		MeText(final String text) {
			this.text = text;
		}

		@Override
		public String getText() {
			return text;
		}
	}

	private McApiText() {
	}

	public static McApiText.MiText recordNotShown() {
		return MeText.RECORD_NOT_SHOWN;
	}
}
