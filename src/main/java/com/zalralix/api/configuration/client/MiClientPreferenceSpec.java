package com.zalralix.api.configuration.client;

import com.zalralix.util.McFileResource;

/**
 * The client preference specification: the MCPL resource a client preference parser reads.
 */
public interface MiClientPreferenceSpec {

	/**
	 * The resource a client preference parser reads.
	 */
	McFileResource getResource();
}
