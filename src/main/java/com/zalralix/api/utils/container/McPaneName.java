/*
 * Package-private pane name that MePaneType creates once for each constant; equality and hash use
 * the string, and toString returns it.
 */
package com.zalralix.api.utils.container;

/**
 * The MiPaneName implementation over a string; equal by value.
 */
final class McPaneName implements MiPaneName {

	private static final long serialVersionUID = 1L;

	private final String name;

	McPaneName(final String name) {
		this.name = name;
	}

	/**
	 * Delegates to equals, so it is false for null and for other implementations.
	 */
	@Override
	public boolean equalsTS(final MiPaneName other) {
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McPaneName && name.equals(((McPaneName) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
