package com.zalralix.api.configuration.coupling;

import java.io.Serializable;

/**
 * The dictionaries a coupling configuration names; it travels with the configuration.
 */
public interface MiDictionaryConfiguration extends Serializable {
}
