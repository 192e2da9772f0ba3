package com.zalralix.api.workspace.request.strategy;

import java.io.Serializable;

/**
 * Picks the row of a pane to focus after a read.
 */
public interface MiFocusStrategy extends Serializable {
}
