/*
 * Pairs a container name with a pane type and compares and hashes by both. getFullName, asString
 * and toString all give the container text, a dot and the pane name, e.g. "Customer.Card" for
 * container Customer with CARD, since CARD's pane name prints as "Card".
 */
package com.zalralix.api.utils.container;

/**
 * The MiContainerPaneName implementation; equal by container name and pane type.
 */
public final class McContainerPaneName implements MiContainerPaneName {

	private static final long serialVersionUID = 1L;

	private final MiContainerName containerName;
	private final MePaneType paneType;

	private McContainerPaneName(final MiContainerName containerName, final MePaneType paneType) {
		this.containerName = containerName;
		this.paneType = paneType;
	}

	public static MiContainerPaneName create(final MiContainerName containerName, final MePaneType paneType) {
		return new McContainerPaneName(containerName, paneType);
	}

	@Override
	public MiContainerName getContainerName() {
		return containerName;
	}

	@Override
	public MePaneType getPaneType() {
		return paneType;
	}

	@Override
	public boolean isPaneType(final MePaneType type) {
		// Enum constants are singletons, so an identity comparison is enough.
		return paneType == type;
	}

	@Override
	public String getFullName() {
		return containerName.asString() + "." + paneType.getPaneName();
	}

	@Override
	public String asString() {
		return getFullName();
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McContainerPaneName)) {
			return false;
		}
		final McContainerPaneName other = (McContainerPaneName) obj;
		// Container names are compared with their own equals, so they must be the same
		// implementation to match.
		return paneType == other.paneType && containerName.equals(other.containerName);
	}

	@Override
	public int hashCode() {
		// For container hash h and pane type hash p this gives h*31+p, with int overflow wrapping.
		// An enum's hash is its identity hash, so the value can change between JVM runs and should
		// not be stored.
		return containerName.hashCode() * 31 + paneType.hashCode();
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
