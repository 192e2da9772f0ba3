package com.zalralix.api.data.datavalue;

/**
 * A text field value.
 */
public final class McStringDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	private final String value;

	private McStringDataValue(final String value) {
		this.value = value;
	}

	/**
	 * @return the text as given, with no length limit or trimming
	 */
	public static McStringDataValue createRawUnlimited(final String value) {
		// Pass non-null text; equals and hashCode use it directly.
		return new McStringDataValue(value);
	}

	@Override
	public String asString() {
		return value;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McStringDataValue && ((McStringDataValue) obj).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
