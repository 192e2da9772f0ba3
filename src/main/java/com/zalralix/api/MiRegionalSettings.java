package com.zalralix.api;

import java.io.Serializable;

/**
 * Regional settings (language, formats) of a client context.
 */
public interface MiRegionalSettings extends Serializable {
}
