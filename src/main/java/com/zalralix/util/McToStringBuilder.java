package com.zalralix.util;

import java.util.List;

/**
 * Builds multi-line toString texts that start with a class name; new lines are indented by the
 * current indent (one tab per level).
 */
public final class McToStringBuilder {

	private final StringBuilder text = new StringBuilder();
	/**
	 * Levels below zero give no tabs, since the newLine() loop does not run.
	 */
	private int indent;

	private McToStringBuilder(final String start) {
		text.append(start);
	}

	public static McToStringBuilder classBasedBuilder(final Class<?> type) {
		return new McToStringBuilder(type.getSimpleName() + ": ");
	}

	public McToStringBuilder append(final Object object) {
		text.append(object);
		return this;
	}

	/**
	 * Appends the number of elements.
	 */
	public McToStringBuilder appendCountOf(final Iterable<?> elements) {
		int count = 0;
		// Walks the whole iterable just to count it.
		for (final Object element : elements) {
			count++;
		}
		text.append(count);
		return this;
	}

	/**
	 * Appends each element on a new line, indented by the given extra levels.
	 */
	public McToStringBuilder appendList(final List<?> elements, final int extraIndent) {
		// Example: indent 1 and extraIndent 1 put each element on a new line with two tabs.
		indent += extraIndent;
		for (final Object element : elements) {
			newLine().append(element);
		}
		// Restored only if no element's toString() throws.
		indent -= extraIndent;
		return this;
	}

	public McToStringBuilder newLine() {
		text.append('\n');
		for (int i = 0; i < indent; i++) {
			text.append('\t');
		}
		return this;
	}

	public McToStringBuilder increaseIndent() {
		indent++;
		return this;
	}

	public McToStringBuilder decreaseIndent() {
		indent--;
		return this;
	}

	public String build() {
		return text.toString();
	}
}
