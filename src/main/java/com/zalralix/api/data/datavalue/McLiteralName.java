/*
 * Wraps a literal string; equality, hash and text form all come from that string alone.
 */
package com.zalralix.api.data.datavalue;

/**
 * A literal name over a string, equal by value.
 */
public final class McLiteralName implements MiLiteralName {

	private static final long serialVersionUID = 1L;

	private final String literal;

	private McLiteralName(final String literal) {
		this.literal = literal;
	}

	public static McLiteralName create(final String literal) {
		return new McLiteralName(literal);
	}

	@Override
	public boolean equals(final Object obj) {
		// The comparison is exact and case-sensitive: create("A") and create("a") are unequal.
		return obj instanceof McLiteralName && ((McLiteralName) obj).literal.equals(literal);
	}

	@Override
	public int hashCode() {
		return literal.hashCode();
	}

	@Override
	public String toString() {
		return literal;
	}
}
