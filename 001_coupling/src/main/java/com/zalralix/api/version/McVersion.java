package com.zalralix.api.version;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version of one to three dot-separated numbers and an optional qualifier, e.g. "1.2.3" or
 * "1.2.3.beta". It keeps the parsed text, so dumping gives back the string it was parsed from.
 * The undefined version has no parts and dumps as the empty string.
 */
public final class McVersion implements MiVersion {

	private static final long serialVersionUID = 1L;

	private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:\\.([A-Za-z0-9_-]+))?");

	private static final McVersion UNDEFINED = new McVersion(new int[0], null);

	private final int[] numbers;
	private final String qualifier;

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
			if (version.isBlank()) {
				return UNDEFINED;
			}
			final Matcher matcher = VERSION_PATTERN.matcher(version.trim());
			if (!matcher.matches()) {
				throw new IllegalArgumentException("Not a version: '" + version + "'");
			}
			int count = 1;
			while (count < 3 && matcher.group(count + 1) != null) {
				count++;
			}
			final int[] numbers = new int[count];
			for (int index = 0; index < count; index++) {
				numbers[index] = Integer.parseInt(matcher.group(index + 1));
			}
			return new McVersion(numbers, matcher.group(4));
		}

		public static MiVersion undefined() {
			return UNDEFINED;
		}
	}

	private McVersion(final int[] numbers, final String qualifier) {
		this.numbers = numbers;
		this.qualifier = qualifier;
	}

	@Override
	public String dumpAsVersionString() {
		final StringBuilder sb = new StringBuilder();
		for (final int number : numbers) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append(number);
		}
		if (qualifier != null) {
			sb.append('.').append(qualifier);
		}
		return sb.toString();
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(numbers) + (qualifier == null ? 0 : qualifier.hashCode());
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof McVersion)) {
			return false;
		}
		final McVersion other = (McVersion) obj;
		return Arrays.equals(numbers, other.numbers) && (qualifier == null ? other.qualifier == null : qualifier.equals(other.qualifier));
	}

	@Override
	public String toString() {
		return "McVersion [" + dumpAsVersionString() + "]";
	}
}
