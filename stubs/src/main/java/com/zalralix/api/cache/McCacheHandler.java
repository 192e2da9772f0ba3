package com.zalralix.api.cache;

import com.zalralix.util.McFileDescriptor;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiOpt;
import com.zalralix.util.McOpt;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the application server's resource cache: the container definitions (MDSL) that
 * were specified for pane spec requests, kept by container name until the cache is invalidated.
 */
public final class McCacheHandler {

	private static final McResourceCache CACHE = new McResourceCache();

	private McCacheHandler() {
		// static access
	}

	public static MiResourceCache getCache() {
		return CACHE;
	}

	/**
	 * Drops the cached resources of the type (all when none) and tells the listeners.
	 */
	public static void invalidate(final MiOpt<MeResourceType> type) {
		if (type.isNone() || type.get() == MeResourceType.MDSL) {
			CACHE.resources.clear();
		}
		for (final MiResourceCache.MiListener listener : CACHE.listeners) {
			listener.cacheInvalidated(type);
		}
	}

	private static final class McResourceCache implements MiResourceCache {
		private final Map<McFileDescriptor, McFileResource> resources = new ConcurrentHashMap<>();
		private final List<MiResourceCache.MiListener> listeners = new CopyOnWriteArrayList<>();

		@Override
		public void addListener(final MiResourceCache.MiListener listener) {
			listeners.add(listener);
		}

		@Override
		public MiOpt<McFileResource> fetchOpt(final McFileDescriptor descriptor) {
			return McOpt.opt(resources.get(descriptor));
		}

		/**
		 * Keeps the first resource stored under a descriptor.
		 */
		@Override
		public McFileResource store(final McFileResource resource) {
			return resources.computeIfAbsent(new McFileDescriptor(resource.getDescriptor(), McFileResource.MeType.MDSL), d -> resource);
		}
	}
}
