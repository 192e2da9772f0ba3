/*
 * Restriction that picks records by position; two restrictions are equal when they hold the same
 * read type constant.
 */
package com.zalralix.api.restrictions;

import com.zalralix.api.pane.MeReadType;

/**
 * Selects records by position, e.g. the first record.
 */
public final class McReadTypeRestriction implements MiRestriction {

	private static final long serialVersionUID = 1L;

	private final MeReadType readType;

	public McReadTypeRestriction(final MeReadType readType) {
		this.readType = readType;
	}

	@Override
	public boolean equals(final Object obj) {
		// Enum constants are singletons, so == is enough to compare them.
		return obj instanceof McReadTypeRestriction && ((McReadTypeRestriction) obj).readType == readType;
	}

	@Override
	public int hashCode() {
		// readType must not be null, because its hashCode is called here.
		return readType.hashCode();
	}

	@Override
	public String toString() {
		return "ReadType(" + readType + ")";
	}
}
