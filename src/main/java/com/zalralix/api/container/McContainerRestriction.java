/*
 * Wraps a restriction as a container restriction. The constructor is private, so create is the
 * only way to build one, and getRestriction returns the restriction unchanged.
 */
package com.zalralix.api.container;

import com.zalralix.api.restrictions.MiRestriction;

/**
 * A container restriction over a restriction.
 */
public final class McContainerRestriction implements MiContainerRestriction {

	private final MiRestriction restriction;

	private McContainerRestriction(final MiRestriction restriction) {
		this.restriction = restriction;
	}

	public static MiContainerRestriction create(final MiRestriction restriction) {
		return new McContainerRestriction(restriction);
	}

	@Override
	public MiRestriction getRestriction() {
		return restriction;
	}

	/**
	 * Shows the wrapped restriction's own text inside the label.
	 */
	@Override
	public String toString() {
		return "ContainerRestriction(" + restriction + ")";
	}
}
