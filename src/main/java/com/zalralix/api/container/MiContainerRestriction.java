package com.zalralix.api.container;

import com.zalralix.api.restrictions.MiRestriction;

/**
 * The restriction a container operation runs with.
 */
public interface MiContainerRestriction {

	/**
	 * The restriction the records of the operation are chosen by.
	 */
	MiRestriction getRestriction();
}
