/*
 * Carries the parts a container pane value is made from: the set of connected container panes, the
 * key, restore-data and restriction strategies, and an optional lock. The constructor stores each
 * argument as passed and the getters hand the same references back. No argument is checked for
 * null, and the set is kept by reference rather than copied.
 */
package com.zalralix.coupling.protocol.pane.internal;

import com.zalralix.api.data.panevalue.MiContainerPaneLock;
import com.zalralix.coupling.protocol.pane.McContainerPaneValue;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

public final class McContainerPaneValueInternal {
	private final MiSet<McContainerPaneValue> connectedPanes;
	private final McContainerPaneValue.MiContainerKeyStrategy keyStrategy;
	private final McContainerPaneValue.MiRestoreDataStrategy restoreDataStrategy;
	private final McContainerPaneValue.MiRestrictionStrategy restrictionStrategy;
	private final MiOpt<MiContainerPaneLock> lockOpt;

	/**
	 * Argument order matters here because the three strategy parameters sit side by side; swapping
	 * two of them compiles only if their types match.
	 */
	public McContainerPaneValueInternal(final MiSet<McContainerPaneValue> connectedPanes,
			final McContainerPaneValue.MiContainerKeyStrategy keyStrategy, final McContainerPaneValue.MiRestoreDataStrategy restoreDataStrategy, final McContainerPaneValue.MiRestrictionStrategy restrictionStrategy,
			final MiOpt<MiContainerPaneLock> lockOpt) {
		this.connectedPanes = connectedPanes;
		this.keyStrategy = keyStrategy;
		this.restoreDataStrategy = restoreDataStrategy;
		this.restrictionStrategy = restrictionStrategy;
		this.lockOpt = lockOpt;
	}

	public MiSet<McContainerPaneValue> getConnectedPanes() {
		return connectedPanes;
	}

	public McContainerPaneValue.MiContainerKeyStrategy getKeyStrategy() {
		return keyStrategy;
	}

	public McContainerPaneValue.MiRestoreDataStrategy getRestoreDataStrategy() {
		return restoreDataStrategy;
	}

	public McContainerPaneValue.MiRestrictionStrategy getRestrictionStrategy() {
		return restrictionStrategy;
	}

	public MiOpt<MiContainerPaneLock> getLockOpt() {
		return this.lockOpt;
	}
}
