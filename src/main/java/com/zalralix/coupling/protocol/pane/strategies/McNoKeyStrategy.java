package com.zalralix.coupling.protocol.pane.strategies;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.coupling.protocol.pane.McContainerPaneValue;

/**
 * Implementation of a container key strategy which is empty.
 */
public final class McNoKeyStrategy implements McContainerPaneValue.MiContainerKeyStrategy {

	/** Generated Serial UID */
	private static final long serialVersionUID = 1L;
	private static final McContainerPaneValue.MiContainerKeyStrategy INSTANCE = new McNoKeyStrategy();

	/**
	 * Private so that create() is the only way to obtain the shared instance.
	 */
	private McNoKeyStrategy() {
	}

	/**
	 * Core purpose of this factory method is to force implementing class to be a singleton
	 * 
	 * @return A container key strategy which returns an empty container key
	 */
	public static McContainerPaneValue.MiContainerKeyStrategy create() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McNoKeyStrategy: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public MiDataValueMap getContainerKey(McContainerPaneValue paneValue) {
		return McDataValueMap.EMPTY;
	}
}
