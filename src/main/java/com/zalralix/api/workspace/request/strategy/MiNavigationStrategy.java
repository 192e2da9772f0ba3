package com.zalralix.api.workspace.request.strategy;

import java.io.Serializable;
import java.util.Collection;

/**
 * How a pane is read: a navigation command for a full refresh and one for an optimized read, and
 * focus strategies by priority.
 */
public interface MiNavigationStrategy extends Serializable {

	/**
	 * True selects the command for a full refresh; false selects the one for an optimized read.
	 */
	MiNavigationCommand getNavigationCommand(boolean fullRefresh);

	MiNavigationProperties getNavigationProperties();

	/**
	 * Iterated in priority order, highest first. addHigherPrioritizedFocusStrategies puts new
	 * strategies at the front of this order.
	 */
	Iterable<MiFocusStrategy> getFocusStrategies();

	/**
	 * Puts the strategies, in their order, before the ones already held.
	 */
	void addHigherPrioritizedFocusStrategies(Collection<MiFocusStrategy> focusStrategies);
}
