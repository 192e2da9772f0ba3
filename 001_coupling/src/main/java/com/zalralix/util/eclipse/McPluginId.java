package com.zalralix.util.eclipse;

import java.io.Serializable;

/**
 * MiPluginId over the plug-in's symbolic name; equal by value.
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
	public boolean equals(final Object obj) {
		return obj instanceof McPluginId && id.equals(((McPluginId) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
