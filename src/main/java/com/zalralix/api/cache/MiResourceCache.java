package com.zalralix.api.cache;

import com.zalralix.util.McFileDescriptor;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiOpt;

/**
 * The server's cache of definition files that were specified for a request (e.g. container
 * definitions); listeners hear when it is invalidated.
 */
public interface MiResourceCache {

	/**
	 * Listeners are told about each invalidation and can drop copies they hold.
	 */
	void addListener(MiResourceCache.MiListener listener);

	/**
	 * None when nothing is cached under the descriptor.
	 */
	MiOpt<McFileResource> fetchOpt(McFileDescriptor descriptor);

	/**
	 * @return the resource now cached under the resource's descriptor
	 */
	McFileResource store(McFileResource resource);

	/**
	 * Hears invalidations of the cache.
	 */
	interface MiListener {

		/**
		 * @param type the type of the resources dropped, none when all were dropped
		 */
		void cacheInvalidated(MiOpt<MeResourceType> type);
	}
}
