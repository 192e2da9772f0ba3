package com.zalralix.api.workspace;

import java.io.Serializable;

/**
 * The layout of a whole workspace as sent to the client.
 */
public interface MiWorkspaceLayout extends Serializable {
}
