/*
 * Holds the plug-in id string passed to create(). toString returns it unchanged, and equals is not
 * overridden, so ids compare by identity.
 */
package com.zalralix.util.eclipse;

import java.io.Serializable;

/**
 * MiPluginId over the plug-in's symbolic name.
 */
public final class McPluginId implements MiPluginId, Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	private McPluginId(final String id) {
		this.id = id;
	}

	public static MiPluginId create(final String id) {
		return new McPluginId(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
