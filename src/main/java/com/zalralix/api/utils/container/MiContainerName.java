package com.zalralix.api.utils.container;

import com.zalralix.util.MiKey;

import java.io.Serializable;

/**
 * The name of a container (a data source defined by an MDSL file); equal by value.
 */
public interface MiContainerName extends Serializable {

	MiKey asKey();

	/**
	 * In McContainerName this is the key's own text form.
	 */
	String asString();
}
