/*
 * Client request that, when executed, returns the image resources from the caching resource
 * provider. The context is not used, and the description is a fixed label.
 */
package com.zalralix.coupling.protocol.icons;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.cache.McCachingResourceProvider;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.typesafe.MiList;

public class McIconsRequest implements MiClientRequest<MiList<McFileResource>> {

	private static final long serialVersionUID = 1L;

	@Override
	public MiList<McFileResource> execute(final MiClientContext context) throws Exception {
		return McCachingResourceProvider.getResourceProvider().getResources(MeResourceType.IMAGE);
	}

	public String getRequestDescription() {
		return "get-icons";
	}

}
