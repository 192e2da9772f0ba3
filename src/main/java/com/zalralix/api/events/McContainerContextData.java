/*
 * Holds the current record of each context pane a container event happens in, keyed by pane name.
 * Instances come either from the builder, which collects panes one at a time, or from the shared
 * NO_CONTEXT.
 */
package com.zalralix.api.events;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

/**
 * Context data: the current record of each context pane; NO_CONTEXT has none.
 */
public final class McContainerContextData implements MiContainerContextData {

	/**
	 * Shared by all callers; it can never gain panes because the constructor is private and the
	 * class has no methods that change the map.
	 */
	public static final MiContainerContextData NO_CONTEXT = new McContainerContextData(McTypeSafe.<MiPaneName, MiRecordValue> emptyMap());

	private final MiMap<MiPaneName, MiRecordValue> contextPanes;

	private McContainerContextData(final MiMap<MiPaneName, MiRecordValue> contextPanes) {
		this.contextPanes = contextPanes;
	}

	public static McContainerContextData.McBuilder builder() {
		return new McBuilder();
	}

	@Override
	public String toString() {
		return "ContextData" + contextPanes;
	}

	/**
	 * Collects the context panes.
	 */
	public static final class McBuilder {
		private final MiMap<MiPaneName, MiRecordValue> contextPanes = McTypeSafe.createHashMap();

		private McBuilder() {
		}

		/**
		 * Returns the builder itself so that calls can be chained before build().
		 */
		public McContainerContextData.McBuilder addContextPane(final MiPaneName paneName, final MiRecordValue record) {
			contextPanes.put(paneName, record);
			return this;
		}

		public MiContainerContextData build() {
			return new McContainerContextData(contextPanes);
		}
	}
}
