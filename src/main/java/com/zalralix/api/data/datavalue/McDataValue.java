package com.zalralix.api.data.datavalue;

import java.io.Serializable;

/**
 * A single field value of a record; subclasses are immutable and equal by value.
 */
public abstract class McDataValue implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the value as text
	 */
	public abstract String asString();

	@Override
	public String toString() {
		// Same as asString, so string concatenation shows the value's text.
		return asString();
	}
}
