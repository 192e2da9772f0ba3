package com.zalralix.api.events;

/**
 * The records of the context panes a container event happens in.
 */
public interface MiContainerContextData {
}
