/*
 * Forms a container key from the key values of the current row of a named pane, which is looked up
 * in the hierarchy of the given pane value.
 */
package com.zalralix.coupling.protocol.pane.strategies;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.pane.McContainerPaneValue;
import com.zalralix.util.MiOpt;

/**
 * Implementation of a container key strategy using a simple hierarchical pane name
 */
public class McNamedPaneKeyStrategy implements McContainerPaneValue.MiContainerKeyStrategy {

	/** Generated Serial UID */
	private static final long serialVersionUID = 1L;
	private final MiPaneName keyPaneName;

	public McNamedPaneKeyStrategy(MiPaneName keyPaneName) {
		this.keyPaneName = keyPaneName;
	}

	public MiPaneName getKeyPaneName() {
		return keyPaneName;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McNamedPaneKey: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public MiDataValueMap getContainerKey(McContainerPaneValue paneValue) {
		// If the named pane is not in the hierarchy or has no current row, the key is the empty
		// map.
		final MiOpt<McContainerPaneValue> keyPane = paneValue.getInHierarchy(keyPaneName);
		if(keyPane.isDefined() && keyPane.get().getCurrentRow().isDefined()) {
			return keyPane.get().getKeyValues(keyPane.get().getCurrentRow().get());
		} else {
			return McDataValueMap.EMPTY;
		}
	}

}
