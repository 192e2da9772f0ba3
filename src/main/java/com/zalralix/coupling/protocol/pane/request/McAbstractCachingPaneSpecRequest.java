/*
 * Answers a pane spec request by fetching the container's MDSL specification from the shared
 * resource cache, loading and storing it on a miss, then pairing it with layouts in a response.
 * Subclasses choose through isPopup whether a default layout is built or the requested layouts are
 * looked up. They may also override getResource to change how a missing spec is produced. execute
 * is final, so the cache-then-load order cannot be changed by a subclass.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.api.cache.McCacheHandler;
import com.zalralix.api.cache.McCachingResourceProvider;
import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.container.McContainerSpec;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.container.launcher.framework.McContainerRepository;
import com.zalralix.api.container.launcher.framework.MiContainerPrecursor;
import com.zalralix.api.container.launcher.internal.McZalralixApiProvider;
import com.zalralix.api.container.launcher.internal.MiContainerApiProvider;
import com.zalralix.api.dialog.MiLayoutMap;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.request.MiPaneSpecRequest;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.coupling.protocol.pane.response.McPaneSpecResponse;
import com.zalralix.coupling.workspace.local.couplingspec.MiLayoutNameSet;
import com.zalralix.lib.parser.mdsl.McMdslUtils;
import com.zalralix.util.McFileDescriptor;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdsl.structure.XContainer;

public abstract class McAbstractCachingPaneSpecRequest
		extends McContainerRequest implements MiPaneSpecRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Consulted only for non-popup requests; popups get a default layout instead.
	 */
	private final MiSet<MiLayoutName> layoutNames;

	protected abstract boolean isPopup();

	protected McAbstractCachingPaneSpecRequest(final MiContainerPaneName specContainerPaneName,
			final MiLayoutNameSet layoutNames) {
		super(specContainerPaneName);
		this.layoutNames = layoutNames;
	}

	/**
	 * Builds a precursor for the request's container, asks it to specify the container and returns
	 * the spec's file resource. The API provider is destroyed in finally, so it is released
	 * whether specify succeeds or throws.
	 */
	@Override
	protected McFileResource getResource(final MiCallbackHandler callback) throws Exception {
		final MiContainerApiProvider containerApiProvider = McZalralixApiProvider.create();
		final MiContainerPrecursor containerPrecursor = McContainerRepository
				.createContainerPrecursor(getContainerPaneName().getContainerName(), callback, containerApiProvider);
		try {
			final MiContainerSpec containerSpec = containerPrecursor.specify();
			return containerSpec.getResource();
		} finally {
			containerApiProvider.destroyProvider();
		}
	}

	@Override
	public final MiPaneSpecResponse execute(final MiCallbackHandler callback) throws Exception {
		// The cache key is the container name's key with the MDSL type, so every pane request for
		// the same container shares one cached entry.
		final MiKey namespacedName = getContainerPaneName().getContainerName().asKey();
		final McFileDescriptor fileDescriptor = new McFileDescriptor(namespacedName, McFileResource.MeType.MDSL);
		final MiResourceCache cache = McCacheHandler.getCache();
		final MiOpt<McFileResource> fileResOpt = cache.fetchOpt(fileDescriptor);
		McFileResource localizedSpec;
		if (fileResOpt.isDefined()) {
			localizedSpec = fileResOpt.get();
		} else {
			// getResource runs only on a cache miss, so its cost is paid once per container while
			// the entry stays cached.
			final McFileResource extracted = getResource(callback);
			// The resource returned by store is used, not the one just extracted.
			localizedSpec = cache.store(extracted);
		}
		final MiContainerSpec localizedContainerSpec = McContainerSpec.create(localizedSpec);
		final MiResourceProvider resourceProvider = McCachingResourceProvider.getResourceProvider();

		return createResponse(localizedContainerSpec, resourceProvider);
	}

	/**
	 * Popups get a default layout built from the spec alone. Other requests read the container
	 * name and its alias list from the parsed XContainer and resolve the requested layout names
	 * through them with the caching resource provider.
	 */
	private MiPaneSpecResponse createResponse(final MiContainerSpec containerSpec, final MiResourceProvider resourceProvider)
			throws McResourceNotFoundException {
		MiLayoutMap layouts;
		if (isPopup()) {
			layouts = McLayoutRequestHandler.createDefaultLayout(containerSpec);
		} else {
			final XContainer xContainer = containerSpec.getXContainer();
			final MiList<MiContainerName> containerAliases = McMdslUtils.getAliasContainerList(xContainer, true);
			final MiContainerName containerName = McMdslUtils.getContainerName(xContainer);

			// create the layouts
			layouts = McLayoutRequestHandler.getLayouts(layoutNames, containerName, containerAliases, resourceProvider);
		}

		return new McPaneSpecResponse(getContainerPaneName(), containerSpec, layouts);
	}
}
