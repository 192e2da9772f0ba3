package com.zalralix.api.parsers.workspace;

/**
 * A clump of a workspace as built by a workspace semantics; its content is the semantics' own.
 */
public interface MiClumpBase {
}
