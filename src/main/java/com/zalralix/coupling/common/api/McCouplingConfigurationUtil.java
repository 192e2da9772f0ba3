/*
 * Gathers the MCSL coupling configuration files from a resource provider and orders them so the
 * root configuration comes first. The root filename is MCSL_CONFIGURATION_NAME with the MCSL
 * extension, and that name can be overridden by a configuration setting. If no file with that name
 * exists, McResourceNotFoundException is thrown. The reordering changes the list the provider
 * returned, then returns that list reversed.
 */
package com.zalralix.coupling.common.api;

import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.util.McConfigurationUtil;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

import java.util.Optional;

public final class McCouplingConfigurationUtil extends McConfigurationUtil {

	private McCouplingConfigurationUtil() {
	}

	/**
	 * The root name can be overridden through the com.zalralix.coupling.configuration setting and
	 * defaults to CouplingConfiguration.
	 */
	public static final MiKey MCSL_CONFIGURATION_NAME = getCouplingConfigurationSetting("configuration", "CouplingConfiguration");

	/**
	 * Prefixes the name, so "configuration" is looked up as "com.zalralix.coupling.configuration",
	 * with the given default when the setting is absent.
	 */
	private static MiKey getCouplingConfigurationSetting(final String name, final String defaultValue) {
		return getConfigurationSetting("com.zalralix.coupling." + name, defaultValue);
	}

	public static MiList<McFileResource> getCouplingConfigurationFiles(final MiResourceProvider resourceProvider) throws McResourceNotFoundException {
		final MiList<McFileResource> configurationFiles = resourceProvider.getResources(MeResourceType.MCSL);
		return validateCouplingConfiguration(configurationFiles);
	}

	private static MiList<McFileResource> validateCouplingConfiguration(final MiList<McFileResource> configurationFiles) throws McResourceNotFoundException {
		final String configurationFilename = MCSL_CONFIGURATION_NAME.concat(MeResourceType.MCSL.getFileExtension()).asFilename();
		// The first file with the root's filename counts as the root.
		final Optional<McFileResource> rootResource = configurationFiles.stream().filter(f -> f.getDescriptor().asFilename().equals(configurationFilename)).findFirst();
		if(!rootResource.isPresent()) {
			throw new McResourceNotFoundException(configurationFilename);
		}
		// Move the files after the root in front of it (dropping other files with the root's name), so the root ends up first after reversing
		final int indexOfRoot = configurationFiles.indexOfTS(rootResource.get());
		// The loop compares by identity with the chosen root. Trace [a, R, b, c] with indexOfRoot
		// 1: c is moved to give [a, c, R, b], then b is moved to give [a, b, c, R], and the loop
		// stops. Reversed, the result is [R, c, b, a]. Any later file with the root's filename is
		// removed and not reinserted.
		while(configurationFiles.get(configurationFiles.size()-1)!=rootResource.get()) {
			final McFileResource resource = configurationFiles.remove(configurationFiles.size()-1);
			if(!resource.getDescriptor().asFilename().equals(configurationFilename)) {
				configurationFiles.add(indexOfRoot, resource);
			}
		}
		return configurationFiles.reverse();
	}
}
