package com.zalralix.util.eclipse;

/**
 * Identifies a plug-in (bundle).
 */
public interface MiPluginId {
}
