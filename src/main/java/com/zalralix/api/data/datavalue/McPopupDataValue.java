/*
 * An enumeration value qualified by its popup type. Equality and hash use both the type and the
 * literal, while asString gives only the bare literal.
 */
package com.zalralix.api.data.datavalue;

import com.zalralix.util.MiKey;

/**
 * An enumeration (popup) value: the literal of one entry of a popup type.
 */
public final class McPopupDataValue extends McDataValue {

	private static final long serialVersionUID = 1L;

	private final MiKey popupType;
	private final MiLiteralName literalName;

	private McPopupDataValue(final MiKey popupType, final MiLiteralName literalName) {
		this.popupType = popupType;
		this.literalName = literalName;
	}

	public static McPopupDataValue create(final MiKey popupType, final MiLiteralName literalName) {
		return new McPopupDataValue(popupType, literalName);
	}

	public MiKey getPopupType() {
		return popupType;
	}

	public MiLiteralName getLiteralName() {
		return literalName;
	}

	@Override
	public String asString() {
		// asString drops the type but toString keeps it: type colour with literal RED gives RED
		// and colour:RED.
		return literalName.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McPopupDataValue)) {
			return false;
		}
		final McPopupDataValue other = (McPopupDataValue) obj;
		// The same literal under two popup types gives two unequal values.
		return popupType.equals(other.popupType) && literalName.equals(other.literalName);
	}

	@Override
	public int hashCode() {
		// Combines both hashes, just as equals compares both fields.
		return 31 * popupType.hashCode() + literalName.hashCode();
	}

	@Override
	public String toString() {
		return popupType + ":" + literalName;
	}
}
