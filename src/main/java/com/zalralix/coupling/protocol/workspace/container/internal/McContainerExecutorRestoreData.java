/*
 * Holds a fixed set of container executor state behind the internal restore-data interface: the
 * container name and value, the current row index per pane, two read flags and an optional value
 * key. Every field is final, set once by the constructor and only returned by the getters.
 */
package com.zalralix.coupling.protocol.workspace.container.internal;

import com.zalralix.api.container.MiContainerValue;
import com.zalralix.api.container.internal.MiContainerExecutorInternal;
import com.zalralix.api.data.collection.MiKeyValues;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;

public class McContainerExecutorRestoreData implements MiContainerExecutorInternal.MiContainerExecutorRestoreDataInternal {

	private final MiContainerName containerName;
	private final MiContainerValue containerValue;
	/**
	 * Stored by reference, not copied, so later changes the caller makes to this map show through
	 * getCurrentRowIndexMap.
	 */
	private final MiMap<MiPaneName, Integer> currentRowIndexMap;
	private final boolean hasBeenRead;
	private final boolean isUnknownKeyRead;
	/**
	 * Must not be null, because hasValueKey calls isDefined on it; an undefined option means there
	 * is no value key.
	 */
	private final MiOpt<MiKeyValues> valueKeyOpt;

	public McContainerExecutorRestoreData(
		MiContainerName containerName,
		MiContainerValue containerValue,
		MiMap<MiPaneName, Integer> currentRowIndexMap,
		boolean hasBeenRead,
		boolean isUnknownKeyRead,
		MiOpt<MiKeyValues> valueKeyOpt) {
		this.containerName = containerName;
		this.containerValue = containerValue;
		this.currentRowIndexMap = currentRowIndexMap;
		this.hasBeenRead = hasBeenRead;
		this.isUnknownKeyRead = isUnknownKeyRead;
		this.valueKeyOpt = valueKeyOpt;
	}

	@Override
	public MiContainerName getContainerName() { return containerName; }

	@Override
	public MiContainerValue getContainerValue() { return containerValue; }

	@Override
	public MiMap<MiPaneName, Integer> getCurrentRowIndexMap() { return currentRowIndexMap; }

	@Override
	public boolean hasBeenRead() { return hasBeenRead; }

	@Override
	public boolean isUnknownKeyRead() { return isUnknownKeyRead; }

	public boolean hasValueKey() { return valueKeyOpt.isDefined(); }

	@Override
	public MiOpt<MiKeyValues> getValueKeyOpt() { return valueKeyOpt; }

}
