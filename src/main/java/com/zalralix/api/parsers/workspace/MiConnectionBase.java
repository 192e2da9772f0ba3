package com.zalralix.api.parsers.workspace;

/**
 * A connection of a workspace as built by a workspace semantics; its content is the semantics' own.
 */
public interface MiConnectionBase {
}
