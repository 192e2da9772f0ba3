package com.zalralix.api.restrictions;

import java.io.Serializable;

/**
 * Selects the records a pane reads or changes; equal by value.
 */
public interface MiRestriction extends Serializable {

	/**
	 * Same result as equals, but typed to restrictions.
	 */
	default boolean equalsTS(final MiRestriction other) {
		return equals(other);
	}
}
