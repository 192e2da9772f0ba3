/*
 * A map from container-pane name to the set of layout names requested for it, backed by a HashMap
 * whose values are HashSet-backed sets.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.coupling.workspace.local.MiWorkspaceCouplingSpec;
import com.zalralix.coupling.workspace.local.couplingspec.MiLayoutNameSet;
import com.zalralix.util.typesafe.McTypeSafeMap;
import com.zalralix.util.typesafe.McTypeSafeSet;

import java.util.HashMap;
import java.util.HashSet;

public class McLayoutNamesMap extends McTypeSafeMap<MiContainerPaneName, MiLayoutNameSet> implements MiWorkspaceCouplingSpec.MiLayoutNamesMap {

	private static final long serialVersionUID = 1L;

	static public class McLayoutNameSet extends McTypeSafeSet<MiLayoutName> implements MiLayoutNameSet {
		private static final long serialVersionUID = 1L;

		public McLayoutNameSet() {
			super(new HashSet<MiLayoutName>());
		}
	}


	public McLayoutNamesMap() {
		super(new HashMap<MiContainerPaneName, MiLayoutNameSet>());
	}


	/**
	 * Registers the pane even when the layout name is undefined, leaving it with an empty set. A
	 * defined name is added to the pane's set, so repeats collapse: add(p, undefined) followed by
	 * add(p, L) leaves p mapped to {L}.
	 */
	@Override
	public void add(final MiContainerPaneName paneName, final MiLayoutName layoutName) {
		if(containsKeyTS(paneName)) {
			if(layoutName.isDefined()) {
				getTS(paneName).add(layoutName);
			}
		} else {
			final MiLayoutNameSet layoutSet = new McLayoutNameSet();
			if(layoutName.isDefined()) {
				layoutSet.add(layoutName);
			}
			put(paneName, layoutSet);

		}
	}
}
