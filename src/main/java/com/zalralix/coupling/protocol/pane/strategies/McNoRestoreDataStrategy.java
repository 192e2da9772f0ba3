package com.zalralix.coupling.protocol.pane.strategies;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.coupling.protocol.pane.McContainerPaneValue;
import com.zalralix.util.MiOpt;

/**
 * Implementation of a restore data strategy that has nothing to offer
 */
public final class McNoRestoreDataStrategy implements McContainerPaneValue.MiRestoreDataStrategy {

	/** Generated Serial UID */
	private static final long serialVersionUID = 1L;
	private static final McContainerPaneValue.MiRestoreDataStrategy INSTANCE = new McNoRestoreDataStrategy();

	/**
	 * Private so that create() hands out the only instance.
	 */
	private McNoRestoreDataStrategy() {
	}

	/**
	 * Core purpose of this factory method is to force implementing class to be a singleton
	 * 
	 * @return A restore data strategy which returns MiRestoreData.EMPTY
	 */
	public static McContainerPaneValue.MiRestoreDataStrategy create() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McNoRestoreDataStrategy: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public MiRestoreData getRestoreData(McContainerPaneValue paneValue, MiOpt<Integer> rowNumber) {
		return MiRestoreData.EMPTY;
	}
}
