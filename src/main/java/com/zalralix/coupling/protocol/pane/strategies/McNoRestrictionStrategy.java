package com.zalralix.coupling.protocol.pane.strategies;

import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.coupling.protocol.pane.McContainerPaneValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Implementation of a restriction strategy without any restriction integrated.
 */
public final class McNoRestrictionStrategy implements McContainerPaneValue.MiRestrictionStrategy {

	/** Generated Serial UID */
	private static final long serialVersionUID = 1L;
	private static final McContainerPaneValue.MiRestrictionStrategy INSTANCE = new McNoRestrictionStrategy();

	/**
	 * Private so that create() is the only way to obtain the shared instance.
	 */
	private McNoRestrictionStrategy() {
	}

	/**
	 * Core purpose of this factory method is to force implementing class to be a singleton
	 * 
	 * @return A restriction strategy which returns restriction none
	 */
	public static McContainerPaneValue.MiRestrictionStrategy create() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McNoRestrictionStrategy: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public MiOpt<MiRestriction> getRestriction(McContainerPaneValue paneValue, MiOpt<Integer> rowNumber) {
		return McOpt.none();
	}
}
