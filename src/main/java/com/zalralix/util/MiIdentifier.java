package com.zalralix.util;

/**
 * An identifier, equal by value.
 */
public interface MiIdentifier {

	/**
	 * In McIdentifier, the same result as equals(), comparing the UUIDs.
	 */
	boolean equalsTS(MiIdentifier other);

	boolean isDefined();
}
