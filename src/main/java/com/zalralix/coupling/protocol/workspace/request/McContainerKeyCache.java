/*
 * Caches, per top container name, the collection of container-key field names that McMdslUtils
 * extracts from a container's spec. Callers go through the single shared instance's
 * getContainerKey, which looks the name up in a static cache map and, on a miss, fills it through
 * a soft-cache-wrapped initializer built for the given container. The initializer's static block
 * runs when that nested class is first initialized. It registers a listener on the resource cache
 * that empties the whole map on an untyped or MDSL invalidation.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.cache.McCacheHandler;
import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.container.launcher.framework.MiContainerPersister;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.lib.parser.mdsl.McMdslUtils;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiReference;
import com.zalralix.util.caching.McCacheInitializers;
import com.zalralix.util.caching.McCacheMap;
import com.zalralix.util.caching.MiCacheMap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiCollection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McContainerKeyCache {

	/**
	 * Computes one cache entry on demand; a new instance is built for each lookup and holds the
	 * container it will read.
	 */
	private static final class McContainerKeyInitializer implements MiReference.MiInitializer<MiCollection<MiKey>> {
		private static final Logger logger = LoggerFactory.getLogger(McContainerKeyInitializer.class);

		private final MiContainerPersister container;

		static {
			// add a listener to the MDSL cache which will clear the container-key cache when cache is cleared
			final MiResourceCache resourceCache = McCacheHandler.getCache();
			resourceCache.addListener(new MiResourceCache.MiListener() {
				@Override
				public void cacheInvalidated(final MiOpt<MeResourceType> type) {
					// An invalidation with no type counts as covering every type; entries are
					// never dropped one by one, the map is always cleared whole.
					if(type.isNone() || (type.get() == MeResourceType.MDSL)) {
						if(logger.isDebugEnabled()) {
							logger.debug("MDSL cache cleared by event: cacheInvalidated({})", type);
						}
						CONTAINER_KEY_CACHE.clear();
					}
				}

			});
			if(logger.isInfoEnabled()) {
				logger.info("Container-key cache is listening for events from {}", resourceCache);
			}
		}

		public McContainerKeyInitializer(final MiContainerPersister container) {
			this.container = container;
		}

		/**
		 * Called by the cache map to fill a missing entry, as the MISS log line shows; any
		 * exception from the spec lookup or the key extraction is logged and rethrown wrapped by
		 * McError.create.
		 */
		@Override
		public MiCollection<MiKey> initialize() {
			try {
				if(logger.isDebugEnabled()) {
					logger.debug("Container-key cache MISS: {}", container.getTopContainerName());
				}
				return McMdslUtils.getContainerKeyFieldNames(container.specify().getXContainer());
			} catch(final Exception e) {
				if(logger.isErrorEnabled()) {
					logger.error("Container-key cache operation FAILED", e);
				}
				throw McError.create(e);
			}
		}
	}

	private final static McContainerKeyCache INSTANCE = new McContainerKeyCache();

	private McContainerKeyCache() {}

	public static McContainerKeyCache get() {
		return INSTANCE;
	}

	/**
	 * The key is the container's top container name, so two containers with the same top name
	 * resolve to the same entry; an initializer is built on every call and handed to the map
	 * inside softCache.
	 */
	public MiCollection<MiKey> getContainerKey(final MiContainerPersister container) throws McError {
		return CONTAINER_KEY_CACHE.get(
				container.getTopContainerName(),
				McCacheInitializers.softCache(new McContainerKeyInitializer(container)));
	}

	// private, static, map used for cache
	private static final MiCacheMap<MiContainerName, MiCollection<MiKey>> CONTAINER_KEY_CACHE = McCacheMap.create();

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McContainerKeyCache");
		return sb.toString();
	}
}
