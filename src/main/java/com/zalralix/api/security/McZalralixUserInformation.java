package com.zalralix.api.security;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Information the client keeps about its user across reconnects (named text values). Equal by
 * value.
 */
public final class McZalralixUserInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TreeMap<String, String> values;

	public McZalralixUserInformation(final Map<String, String> values) {
		// The map is copied into a sorted map, so later changes to the caller's map do not show
		// here. A null key in the given map throws.
		this.values = new TreeMap<>(values);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McZalralixUserInformation && values.equals(((McZalralixUserInformation)obj).values);
	}

	@Override
	public int hashCode() {
		return values.hashCode();
	}
}
