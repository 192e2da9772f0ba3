/*
 * Holds two navigation commands and an ordered list of focus strategies; getNavigationCommand
 * picks the full-refresh command when asked for a full refresh and the optimized one otherwise.
 * The constructor is private, so instances come from the two create methods, and the varargs form
 * seeds the focus list through the same front-inserting method that later callers use. Each call
 * to addHigherPrioritizedFocusStrategies puts its batch ahead of what is already there, so the
 * latest batch is iterated first while each batch keeps its own internal order. Navigation
 * properties are taken from the full-refresh command.
 */
package com.zalralix.coupling.protocol.workspace.request.strategy;

import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand;
import com.zalralix.api.workspace.request.strategy.MiNavigationProperties;
import com.zalralix.api.workspace.request.strategy.MiNavigationStrategy;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public final class McNavigationStrategy implements MiNavigationStrategy, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Iteration order is priority order, with the front of the list being the highest priority.
	 */
	private final MiList<MiFocusStrategy> strategyList = McTypeSafe.<MiFocusStrategy> createArrayList();
	private final MiNavigationCommand fullRefreshNavigationCommand;
	private final MiNavigationCommand optimizedNavigationCommand;

	private McNavigationStrategy(MiNavigationCommand fullRefreshNavigationCommand, MiNavigationCommand optimizedNavigationCommand) {
		this.fullRefreshNavigationCommand = fullRefreshNavigationCommand;
		this.optimizedNavigationCommand = optimizedNavigationCommand;
	}

	public static MiNavigationStrategy create(MiNavigationCommand fullRefreshNavigationCommand, MiNavigationCommand optimizedNavigationCommand) {
		return new McNavigationStrategy(fullRefreshNavigationCommand, optimizedNavigationCommand);
	}

	public static MiNavigationStrategy create(MiNavigationCommand fullRefreshNavigationCommand, MiNavigationCommand optimizedNavigationCommand,
			MiFocusStrategy... focusStrategies) {
		McNavigationStrategy navigationStrategy = new McNavigationStrategy(fullRefreshNavigationCommand, optimizedNavigationCommand);
		// Called with no focus strategies, Arrays.asList yields an empty list and the strategy
		// list stays empty.
		navigationStrategy.addHigherPrioritizedFocusStrategies(Arrays.asList(focusStrategies));
		return navigationStrategy;
	}

	public MiNavigationCommand getNavigationCommand(boolean fullRefresh) {
		if (fullRefresh) {
			return fullRefreshNavigationCommand;
		} else {
			return optimizedNavigationCommand;
		}
	}

	@Override
	public Iterable<MiFocusStrategy> getFocusStrategies() {
		return strategyList;
	}

	@Override
	public void addHigherPrioritizedFocusStrategies(Collection<MiFocusStrategy> focusStrategies) {
		// Inserting at index 0 shifts existing entries back; for example, a list [A] after adding
		// [B, C] becomes [B, C, A].
		strategyList.addAll(0, focusStrategies);
	}

	public MiNavigationProperties getNavigationProperties() {
		// Because the full-refresh command is used here, the connection type shown by toString
		// reflects that command even when the optimized command differs.
		return getNavigationCommand(true);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("NavigationStrategy:\n")
		  .append("  ConnectionType => ")
		  .append(getNavigationProperties().getConnectionType())
		  .append('\n')
		  .append("  Full => ")
		  .append(fullRefreshNavigationCommand.toString())
		  .append('\n')
		  .append("  Optimized => ")
		  .append(optimizedNavigationCommand)
		  .append('\n')
		  .append("  Focus = [");
		Iterator<MiFocusStrategy> iter = strategyList.iterator();
		// The flag puts a separator between entries but not before the first, so strategies A and
		// B print as "Focus = [A, B]" and an empty list prints as "Focus = []".
		boolean first = true;
		while (iter.hasNext()) {
			if (!first) {
				sb.append(", ");
			} else {
				first = false;
			}
			MiFocusStrategy fs = iter.next();
			sb.append(fs.toString());
		}
		sb.append("]");
		return sb.toString();
	}
}
