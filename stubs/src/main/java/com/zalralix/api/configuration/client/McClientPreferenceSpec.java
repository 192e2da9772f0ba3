package com.zalralix.api.configuration.client;

import com.zalralix.util.McFileResource;

/**
 * Stand-in for the application server's client preference specification: holds the MCPL
 * resource that McClientPreferenceParser reads.
 */
public class McClientPreferenceSpec implements MiClientPreferenceSpec {

	private final McFileResource resource;

	public McClientPreferenceSpec(final McFileResource resource) {
		this.resource = resource;
	}

	@Override
	public McFileResource getResource() {
		return resource;
	}
}
