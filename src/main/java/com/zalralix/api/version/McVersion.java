package com.zalralix.api.version;

import java.util.regex.Pattern;

/**
 * A version of one to three dot-separated numbers and an optional qualifier, e.g. "1.2.3" or
 * "1.2.3.beta". It dumps as the text it was parsed from (without surrounding blanks); the
 * undefined version dumps as the empty string.
 */
public final class McVersion implements MiVersion {

	private static final long serialVersionUID = 1L;

	private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+){0,2}(\\.[A-Za-z0-9_-]+)?");

	private final String version;

	/**
	 * Creates versions from their text form.
	 */
	public static final class McBuilder {

		private McBuilder() {
		}

		/**
		 * An empty or blank text gives the undefined version.
		 *
		 * @throws IllegalArgumentException if the text is not a version
		 */
		public static MiVersion parse(final String version) {
			// A null text throws a NullPointerException here, before any check.
			final String text = version.trim();
			// An empty text skips the pattern and becomes the undefined version, which dumps the
			// same as undefined().
			if (!text.isEmpty() && !VERSION_PATTERN.matcher(text).matches()) {
				throw new IllegalArgumentException("Not a version: '" + version + "'");
			}
			return new McVersion(text);
		}

		public static MiVersion undefined() {
			return new McVersion("");
		}
	}

	private McVersion(final String version) {
		this.version = version;
	}

	@Override
	public String dumpAsVersionString() {
		return version;
	}
}
