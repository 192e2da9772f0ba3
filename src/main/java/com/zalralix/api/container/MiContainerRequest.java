package com.zalralix.api.container;

import java.io.Serializable;

/**
 * A request about one container pane.
 */
public interface MiContainerRequest extends Serializable {
}
