package com.zalralix.util;

/**
 * A name-like key, equal by its string value. The undefined key is distinct from all others.
 */
public interface MiKey {

	String asString();

	/**
	 * @return the string in lower case
	 */
	String asCanonical();

	/**
	 * @return the string as a file name
	 */
	String asFilename();

	/**
	 * @return this key and the other joined by "."
	 */
	MiKey concat(MiKey other);

	/**
	 * In McKey, the same result as equals().
	 */
	boolean equalsTS(MiKey other);

	boolean isDefined();

	/**
	 * The negation of isDefined() in McKey.
	 */
	boolean isUndefined();

	/**
	 * @return whether this key equals the string ignoring case
	 */
	boolean isLike(String other);
}
