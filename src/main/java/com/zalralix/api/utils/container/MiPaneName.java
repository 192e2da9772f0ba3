package com.zalralix.api.utils.container;

import java.io.Serializable;

/**
 * The name of a pane within a container (card, table or filter pane); equal by value.
 */
public interface MiPaneName extends Serializable {

	/**
	 * Typed equality check; McPaneName answers it with equals.
	 */
	boolean equalsTS(MiPaneName other);
}
