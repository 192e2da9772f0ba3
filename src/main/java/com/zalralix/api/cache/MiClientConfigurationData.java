package com.zalralix.api.cache;

import java.io.Serializable;

/**
 * The configuration data the server hands to its clients.
 */
public interface MiClientConfigurationData extends Serializable {
}
