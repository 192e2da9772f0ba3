package com.zalralix.api.dialog;

import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * The MiLayoutName implementation over a key; equal by value.
 */
public final class McLayoutName implements MiLayoutName {

	private static final long serialVersionUID = 1L;

	/**
	 * The layout holding the definitions shared by all layouts; every pane spec includes it.
	 */
	public static final MiLayoutName GLOBAL_DEFINITIONS = create("GlobalDefinitions");

	private final MiKey name;

	private McLayoutName(final MiKey name) {
		this.name = name;
	}

	/**
	 * @return the layout named like the container
	 */
	public static MiLayoutName create(final MiContainerName containerName) {
		// Uses the container's key unchanged, so the layout and its container share one name.
		return new McLayoutName(containerName.asKey());
	}

	/**
	 * @return the named layout; a null or empty name gives the undefined layout name
	 */
	public static MiLayoutName create(final String name) {
		// Null and empty names both map to the undefined key.
		return new McLayoutName(name == null || name.isEmpty() ? McKey.undefined() : McKey.key(name));
	}

	@Override
	public MiKey asKey() {
		return name;
	}

	@Override
	public boolean isDefined() {
		// Delegates to the key, so names made from null or empty text follow the undefined key.
		return name.isDefined();
	}

	@Override
	public boolean equals(final Object obj) {
		// Only McLayoutName instances can be equal. Another MiLayoutName with the same key is not.
		return obj instanceof McLayoutName && name.equals(((McLayoutName) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name.toString();
	}
}
