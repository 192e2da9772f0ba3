package com.zalralix.api.version;

/**
 * A version range in interval notation, "[1.0,2.0)" with "[" / "]" inclusive and "(" / ")"
 * exclusive ends, or a single version "1.0" for that version and all later ones. It dumps back to
 * the text it was parsed from (without surrounding blanks).
 */
public final class McVersionRange implements MiVersionRange {

	private static final long serialVersionUID = 1L;

	private final String range;

	private McVersionRange(final String range) {
		this.range = range;
	}

	/**
	 * @throws IllegalArgumentException if the text is not a version range
	 */
	public static MiVersionRange parse(final String range) {
		final String text = range.trim();
		if (text.startsWith("[") || text.startsWith("(")) {
			// The first comma splits the ends, so "[1.0,2.0)" gives "1.0" and "2.0". A further
			// comma stays in the upper end and fails its version check.
			final int comma = text.indexOf(',');
			// The two ends may use either bracket, e.g. "(1.0,2.0]". Nothing checks that the lower
			// end lies below the upper one.
			if (comma < 0 || !(text.endsWith("]") || text.endsWith(")"))) {
				throw new IllegalArgumentException("Not a version range: '" + range + "'");
			}
			parseVersion(text.substring(1, comma), range);
			parseVersion(text.substring(comma + 1, text.length() - 1), range);
		} else {
			parseVersion(text, range);
		}
		return new McVersionRange(text);
	}

	private static void parseVersion(final String version, final String range) {
		// A blank end is rejected here because McVersion would accept it as the undefined version.
		if (version.isBlank()) {
			throw new IllegalArgumentException("Missing version in version range: '" + range + "'");
		}
		McVersion.McBuilder.parse(version);
	}

	@Override
	public String dumpAsVersionRangeString() {
		return range;
	}
}
