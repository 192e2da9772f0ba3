package com.zalralix.api.dialog;

import com.zalralix.util.MiKey;

import java.io.Serializable;

/**
 * The name of a layout definition (the MDML file name without extension); equal by value.
 */
public interface MiLayoutName extends Serializable {

	/**
	 * McLayoutName's equality rests on this key.
	 */
	MiKey asKey();

	boolean isDefined();
}
