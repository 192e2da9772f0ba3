package com.zalralix.api.container;

import java.io.Serializable;

/**
 * Named parameter values of a container operation.
 */
public interface MiParameters extends Serializable {
}
