package com.zalralix.api.dialog;

import java.io.Serializable;

import jaxb.mdml.structure.XMDML;

/**
 * One layout definition (MDML): the arrangement of a container's fields in its panes.
 */
public interface MiDialogLayout extends Serializable {

	/**
	 * @return the parsed layout definition
	 * @throws Exception if the definition cannot be parsed
	 */
	XMDML getXmdml() throws Exception;
}
