package com.zalralix.api.workspace;

/**
 * How a pane is connected to its parent pane: mounted (read on its own), with (same records as
 * the parent) or bound (records referring to the parent's record).
 */
public enum MeConnectionType {
	MOUNT, WITH, BIND
}
