package com.zalralix.api.utils.container;

import java.io.Serializable;

/**
 * One pane of one container, e.g. the card pane of Customer; equal by value.
 */
public interface MiContainerPaneName extends Serializable {

	MiContainerName getContainerName();

	MePaneType getPaneType();

	/**
	 * True when the pane is of the given type; McContainerPaneName compares by identity.
	 */
	boolean isPaneType(MePaneType paneType);

	/**
	 * @return container and pane name, e.g. "Customer.Card"
	 */
	String getFullName();

	String asString();
}
