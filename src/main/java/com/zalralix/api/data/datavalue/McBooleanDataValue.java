/*
 * A boolean field value kept to two shared constants: create picks one, and readResolve maps
 * deserialized copies back to them so that == comparison works.
 */
package com.zalralix.api.data.datavalue;

/**
 * A boolean field value; TRUE and FALSE are the only instances.
 */
public final class McBooleanDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	public static final McBooleanDataValue TRUE = new McBooleanDataValue(true);
	public static final McBooleanDataValue FALSE = new McBooleanDataValue(false);

	private final boolean value;

	private McBooleanDataValue(final boolean value) {
		this.value = value;
	}

	public static McBooleanDataValue create(final boolean value) {
		return value ? TRUE : FALSE;
	}

	@Override
	public String asString() {
		return Boolean.toString(value);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McBooleanDataValue && ((McBooleanDataValue) obj).value == value;
	}

	@Override
	public int hashCode() {
		return Boolean.hashCode(value);
	}

	/**
	 * Without this, each deserialization would add another instance beside TRUE and FALSE.
	 */
	private Object readResolve() {
		return create(value);
	}
}
