package com.zalralix.api.container;

import com.zalralix.util.McFileResource;

import java.io.Serializable;

import jaxb.mdsl.structure.XContainer;

/**
 * A container definition (MDSL): its resource and parsed structure.
 */
public interface MiContainerSpec extends Serializable {

	/**
	 * The resource the definition belongs to; getXContainer gives its parsed structure.
	 */
	McFileResource getResource();

	XContainer getXContainer();
}
