package com.zalralix.api;

import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

/**
 * Gives the server's definition files and images by name and type.
 */
public interface MiResourceProvider {

	/**
	 * Throws rather than returning null when no resource has the name and type.
	 */
	McFileResource getResource(MiKey name, MeResourceType type) throws McResourceNotFoundException;

	/**
	 * @return a fresh, mutable list of all resources of the type
	 */
	MiList<McFileResource> getResources(MeResourceType type) throws McResourceNotFoundException;
}
