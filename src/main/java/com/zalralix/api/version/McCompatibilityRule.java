package com.zalralix.api.version;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The client version ranges a server supports and those it has desupported, in the order they were
 * added. A rule built without ranges names none.
 */
public final class McCompatibilityRule implements MiCompatibilityRule {

	private static final long serialVersionUID = 1L;

	private final List<MiVersionRange> compatibleRanges;
	private final List<MiVersionRange> incompatibleRanges;

	/**
	 * Collects ranges; build() takes a copy, so later calls do not change rules already built.
	 */
	public static final class McBuilder {

		private final List<MiVersionRange> compatibleRanges = new ArrayList<>();
		private final List<MiVersionRange> incompatibleRanges = new ArrayList<>();

		public McCompatibilityRule.McBuilder support(final MiVersionRange range) {
			// Ranges are kept in the order added, duplicates included. Nothing here checks whether
			// supported and desupported ranges overlap.
			compatibleRanges.add(range);
			return this;
		}

		public McCompatibilityRule.McBuilder desupport(final MiVersionRange range) {
			incompatibleRanges.add(range);
			return this;
		}

		public MiCompatibilityRule build() {
			return new McCompatibilityRule(new ArrayList<>(compatibleRanges), new ArrayList<>(incompatibleRanges));
		}
	}

	/**
	 * Private, so rules come only from the builder, which hands over fresh lists that nothing else
	 * holds.
	 */
	private McCompatibilityRule(final List<MiVersionRange> compatibleRanges, final List<MiVersionRange> incompatibleRanges) {
		this.compatibleRanges = compatibleRanges;
		this.incompatibleRanges = incompatibleRanges;
	}

	@Override
	public Iterable<MiVersionRange> getCompatibleRanges() {
		// Read-only views over the rule's own lists: callers can iterate the ranges but cannot add
		// or remove them.
		return Collections.unmodifiableList(compatibleRanges);
	}

	@Override
	public Iterable<MiVersionRange> getIncompatibleRanges() {
		return Collections.unmodifiableList(incompatibleRanges);
	}
}
