package com.zalralix.api.environment;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * An environment of values by dotted path; equal by value. UNDEFINED is the empty environment
 * of a context no login rule has filled.
 */
public class McEnvironment implements MiEnvironment {

	private static final long serialVersionUID = 1L;

	/** Path of the values at an environment's own level. */
	private static final String HERE = "";

	/**
	 * A single instance. combine recognises it by identity, not by equals.
	 */
	public static final MiEnvironment UNDEFINED = new Undefined();

	private final Map<String, Set<Object>> valuesByPath;
	private final String errorDescriptions;

	private McEnvironment(final Map<String, Set<Object>> valuesByPath, final String errorDescriptions) {
		this.valuesByPath = valuesByPath;
		this.errorDescriptions = errorDescriptions;
	}

	/**
	 * @param valuesByPath the values under each dotted path
	 * @param errorDescriptions why values are missing, or null
	 */
	public static MiEnvironment create(final Map<String, ? extends Collection<?>> valuesByPath, final String errorDescriptions) {
		// Each collection becomes an insertion-ordered set, so duplicate values collapse and later
		// changes to the caller's collections do not show.
		final Map<String, Set<Object>> copy = new LinkedHashMap<>();
		for (final Map.Entry<String, ? extends Collection<?>> entry : valuesByPath.entrySet()) {
			copy.put(entry.getKey(), new LinkedHashSet<>(entry.getValue()));
		}
		return new McEnvironment(copy, errorDescriptions);
	}

	/**
	 * Combines a server and a client environment: where both have values at a path, the server's
	 * win; an UNDEFINED side gives the other side.
	 */
	public static MiEnvironment combine(final MiEnvironment serverEnvironment, final MiEnvironment clientEnvironment) {
		// Only the UNDEFINED instance itself is skipped. An environment created from an empty map
		// is still combined.
		if (serverEnvironment == UNDEFINED) {
			return clientEnvironment;
		}
		if (clientEnvironment == UNDEFINED) {
			return serverEnvironment;
		}
		return new Combined(serverEnvironment, clientEnvironment);
	}

	@Override
	public MiEnvironment getEnvironment(final String path) {
		// The dot keeps siblings apart: for path "a", key "a.b" is below it and "ab" is not.
		final String prefix = path + ".";
		final Map<String, Set<Object>> below = new LinkedHashMap<>();
		for (final Map.Entry<String, Set<Object>> entry : valuesByPath.entrySet()) {
			if (entry.getKey().equals(path)) {
				// The exact path becomes the new environment's own level, which getValues reads.
				below.put(HERE, entry.getValue());
			} else if (entry.getKey().startsWith(prefix)) {
				// Example: below "a", key "a.b.c" becomes "b.c".
				below.put(entry.getKey().substring(prefix.length()), entry.getValue());
			}
		}
		// Nothing below the path gives UNDEFINED. Error descriptions are never passed down.
		return below.isEmpty() ? UNDEFINED : new McEnvironment(below, null);
	}

	@Override
	public <T> MiSet<T> getValues(final Class<T> type) {
		final MiSet<T> values = McTypeSafe.createHashSet();
		// Only values at the own level count, not those of deeper paths. A new set is built on
		// each call.
		for (final Object value : valuesByPath.getOrDefault(HERE, Set.of())) {
			if (type.isInstance(value)) {
				values.add(type.cast(value));
			}
		}
		return values;
	}

	@Override
	public MiOpt<String> getErrorDescriptions() {
		return McOpt.opt(errorDescriptions);
	}

	@Override
	public boolean equals(final Object obj) {
		// Comparing classes keeps UNDEFINED apart from a plain environment with the same empty
		// map.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		final McEnvironment other = (McEnvironment)obj;
		return valuesByPath.equals(other.valuesByPath) && Objects.equals(errorDescriptions, other.errorDescriptions);
	}

	@Override
	public int hashCode() {
		return Objects.hash(valuesByPath, errorDescriptions);
	}

	@Override
	public String toString() {
		return "McEnvironment " + valuesByPath + (errorDescriptions != null ? " errors: " + errorDescriptions : "");
	}

	/**
	 * The empty environment; stays the one instance across serialization.
	 */
	private static final class Undefined extends McEnvironment {

		private static final long serialVersionUID = 1L;

		private Undefined() {
			super(Map.of(), null);
		}

		/**
		 * combine compares with ==, so a deserialized copy must resolve back to UNDEFINED.
		 */
		private Object readResolve() {
			return UNDEFINED;
		}

		@Override
		public String toString() {
			return "McEnvironment.UNDEFINED";
		}
	}

	/**
	 * Two environments where the first one's values win at each path.
	 */
	private static final class Combined implements MiEnvironment {

		private static final long serialVersionUID = 1L;

		private final MiEnvironment first;
		private final MiEnvironment second;

		private Combined(final MiEnvironment first, final MiEnvironment second) {
			this.first = first;
			this.second = second;
		}

		@Override
		public MiEnvironment getEnvironment(final String path) {
			// Going through combine again lets an UNDEFINED side drop out at every level.
			return combine(first.getEnvironment(path), second.getEnvironment(path));
		}

		@Override
		public <T> MiSet<T> getValues(final Class<T> type) {
			// The first side wins for the whole type, and the sets are not merged. Example: first
			// {1}, second {2, 3} gives {1}. With no first value of that type, the second's set is
			// returned.
			final MiSet<T> values = first.getValues(type);
			return values.isEmpty() ? second.getValues(type) : values;
		}

		@Override
		public MiOpt<String> getErrorDescriptions() {
			final MiOpt<String> descriptions = first.getErrorDescriptions();
			// The first side's descriptions win and are not joined with the second's.
			return descriptions.isDefined() ? descriptions : second.getErrorDescriptions();
		}

		@Override
		public String toString() {
			return "McEnvironment.Combined [" + first + " over " + second + "]";
		}
	}
}
