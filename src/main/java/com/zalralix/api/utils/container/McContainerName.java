/*
 * Wraps a container name as a key and is built only through create, because the constructor is
 * private. It compares, hashes and prints through that key, so two names made from the same text
 * are equal.
 */
package com.zalralix.api.utils.container;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * The MiContainerName implementation over a key; equal by value.
 */
public final class McContainerName implements MiContainerName {

	private static final long serialVersionUID = 1L;

	private final MiKey name;

	private McContainerName(final MiKey name) {
		this.name = name;
	}

	public static MiContainerName create(final String name) {
		return new McContainerName(McKey.key(name));
	}

	@Override
	public MiKey asKey() {
		return name;
	}

	@Override
	public String asString() {
		return name.asString();
	}

	/**
	 * Only another McContainerName can be equal; another MiContainerName implementation with the
	 * same key is not.
	 */
	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McContainerName && name.equals(((McContainerName) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name.asString();
	}
}
