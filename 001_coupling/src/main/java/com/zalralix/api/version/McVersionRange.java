package com.zalralix.api.version;

/**
 * A version range in interval notation, "[1.0,2.0)" with "[" / "]" inclusive and "(" / ")"
 * exclusive ends, or a single version "1.0" for that version and all later ones. It dumps back to
 * the text it was parsed from (without surrounding blanks).
 */
public final class McVersionRange implements MiVersionRange {

	private static final long serialVersionUID = 1L;

	private final boolean lowerInclusive;
	private final MiVersion lower;
	private final MiVersion upper;
	private final boolean upperInclusive;

	/**
	 * @throws IllegalArgumentException if the text is not a version range
	 */
	public static MiVersionRange parse(final String range) {
		final String text = range.trim();
		if (text.isEmpty()) {
			throw new IllegalArgumentException("Not a version range: '" + range + "'");
		}
		final char first = text.charAt(0);
		if (first != '[' && first != '(') {
			return new McVersionRange(true, parseVersion(text, range), null, false);
		}
		final char last = text.charAt(text.length() - 1);
		final int comma = text.indexOf(',');
		if ((last != ']' && last != ')') || comma < 0) {
			throw new IllegalArgumentException("Not a version range: '" + range + "'");
		}
		return new McVersionRange(first == '[', parseVersion(text.substring(1, comma), range),
				parseVersion(text.substring(comma + 1, text.length() - 1), range), last == ']');
	}

	private static MiVersion parseVersion(final String version, final String range) {
		if (version.isBlank()) {
			throw new IllegalArgumentException("Missing version in version range: '" + range + "'");
		}
		return McVersion.McBuilder.parse(version);
	}

	private McVersionRange(final boolean lowerInclusive, final MiVersion lower, final MiVersion upper, final boolean upperInclusive) {
		this.lowerInclusive = lowerInclusive;
		this.lower = lower;
		this.upper = upper;
		this.upperInclusive = upperInclusive;
	}

	@Override
	public String dumpAsVersionRangeString() {
		if (upper == null) {
			return lower.dumpAsVersionString();
		}
		return (lowerInclusive ? "[" : "(") + lower.dumpAsVersionString() + "," + upper.dumpAsVersionString() + (upperInclusive ? "]" : ")");
	}

	@Override
	public int hashCode() {
		return dumpAsVersionRangeString().hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		return this == obj || (obj instanceof McVersionRange && dumpAsVersionRangeString().equals(((McVersionRange) obj).dumpAsVersionRangeString()));
	}

	@Override
	public String toString() {
		return "McVersionRange [" + dumpAsVersionRangeString() + "]";
	}
}
