package com.zalralix.api.pane.response;

import java.io.Serializable;

/**
 * The answer to the pane requests of one pane.
 */
public interface MiPaneDataResponse extends Serializable {
}
