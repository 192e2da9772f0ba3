/*
 * Assembles a tree of workspace pane requests through a fluent chain. Each of mount, create, with,
 * read and find does the same steps for one container pane: it builds a navigation command and
 * strategy, wraps them in a data partition, turns that into a pane descriptor via the inner
 * Builder, and appends the descriptor with add. The panes form a single chain, with each new one
 * placed under the previous. build hands the root to a request tree and then clears the chain,
 * while the container id and focus strategies carry over to the next tree.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldDescriptor;
import com.zalralix.api.pane.strategy.McFocusStrategyFactory;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTree;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand;
import com.zalralix.api.workspace.request.strategy.MiNavigationStrategy;
import com.zalralix.coupling.protocol.workspace.request.McWorkspacePaneRequestDescriptor.McDataPartition;
import com.zalralix.coupling.protocol.workspace.request.strategy.McNavigationCommand;
import com.zalralix.coupling.protocol.workspace.request.strategy.McNavigationStrategy;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.ArrayList;
import java.util.Collection;

public final class McWorkspaceRequestBuilder {
	/**
	 * Filled once by the constructor with the set-focus-at-top-of-page strategy. It is given as
	 * higher-prioritized focus strategies to every navigation strategy made by mount, with, read
	 * and find.
	 */
	private final Collection<MiFocusStrategy> focusStrategies = new ArrayList<>();

	private final MiIdentifier containerId;

	/**
	 * Root of the tree being built; null until the first pane is added, and null again after
	 * build.
	 */
	private MiWorkspaceRequestTreeNode rootNode;

	/**
	 * Most recently added node, which becomes the parent of the next pane; build resets it
	 * together with rootNode.
	 */
	private MiWorkspaceRequestTreeNode lastNode;

	/**
	 * Every pane descriptor built through this builder's inner Builder carries this container id.
	 */
	public McWorkspaceRequestBuilder(MiIdentifier containerId) {
		this.focusStrategies.add(McFocusStrategyFactory.getInstance().createSetFocusAtTopOfPage());
		this.containerId = containerId;
	}

	public McWorkspaceRequestBuilder() {
		this(new McIdentifier());
	}

	/**
	 * Adds a pane reached by a get-any-record command with MOUNT connection. As in the other
	 * adders, the same command is passed as both arguments of the navigation strategy.
	 */
	public McWorkspaceRequestBuilder mount(MiContainerPaneName containerPaneName) {
		MiNavigationCommand navigationCommand = McNavigationCommand.createCommandGetAnyRecord(containerPaneName, MeConnectionType.MOUNT);
		MiNavigationStrategy navigationStrategy = McNavigationStrategy.create(navigationCommand, navigationCommand);
		navigationStrategy.addHigherPrioritizedFocusStrategies(this.focusStrategies);
		McDataPartition dataPartition = new McDataPartition(new McIdentifier(), navigationStrategy, McOpt.<MiRestriction> none(), McOpt.<MiRestoreData> none());
		add(builder(containerPaneName).addDataPartition(dataPartition).build());
		return this;
	}

	/**
	 * Uses the caller's command as-is and, unlike the other adders, attaches no focus strategies.
	 */
	public McWorkspaceRequestBuilder create(MiContainerPaneName containerPaneName, MiNavigationCommand navigationCommand) {
		MiNavigationStrategy navigationStrategy = McNavigationStrategy.create(navigationCommand, navigationCommand);
		McDataPartition dataPartition = new McDataPartition(new McIdentifier(), navigationStrategy, McOpt.<MiRestriction> none(), McOpt.<MiRestoreData> none());
		add(builder(containerPaneName).addDataPartition(dataPartition).build());
		return this;
	}

	/**
	 * Adds a pane driven by a get-with-record command; no connection type is passed here, unlike
	 * mount, read and find.
	 */
	public McWorkspaceRequestBuilder with(MiContainerPaneName containerPaneName) {
		MiNavigationCommand navigationCommand = McNavigationCommand.createCommandGetWithRecord(containerPaneName);
		MiNavigationStrategy navigationStrategy = McNavigationStrategy.create(navigationCommand, navigationCommand);
		navigationStrategy.addHigherPrioritizedFocusStrategies(this.focusStrategies);
		McDataPartition dataPartition = new McDataPartition(new McIdentifier(), navigationStrategy, McOpt.<MiRestriction> none(), McOpt.<MiRestoreData> none());
		add(builder(containerPaneName).addDataPartition(dataPartition).build());
		return this;
	}

	public McWorkspaceRequestBuilder read(MiContainerPaneName containerPaneName) {
		return read(containerPaneName, McOpt.<MiRestoreData> none(), McOpt.<MiRestriction> none());
	}

	public McWorkspaceRequestBuilder read(MiContainerPaneName containerPaneName, MiRestoreData restoreData) {
		return read(containerPaneName, McOpt.opt(restoreData), McOpt.<MiRestriction> none());
	}

	public McWorkspaceRequestBuilder read(MiContainerPaneName containerPaneName, MiRestoreData restoreData, MiOpt<MiRestriction> previousRestriction) {
		return read(containerPaneName, McOpt.opt(restoreData), previousRestriction);
	}

	/**
	 * All public read overloads land here. The command uses BIND connection, and only this adder
	 * gives the data partition the supplied previous restriction and restore data instead of empty
	 * options.
	 */
	private McWorkspaceRequestBuilder read(MiContainerPaneName containerPaneName, MiOpt<MiRestoreData> optRestoreData, MiOpt<MiRestriction> previousRestriction) {
		MiNavigationCommand navigationCommand = McNavigationCommand.read(containerPaneName, MeConnectionType.BIND).build();
		MiNavigationStrategy navigationStrategy = McNavigationStrategy.create(navigationCommand, navigationCommand);
		navigationStrategy.addHigherPrioritizedFocusStrategies(this.focusStrategies);
		McDataPartition dataPartition = new McDataPartition(new McIdentifier(), navigationStrategy, previousRestriction, optRestoreData);
		add(builder(containerPaneName).addDataPartition(dataPartition).build());
		return this;
	}

	/**
	 * A TRUE search restriction filters nothing out, so the command asks for all records, limited
	 * to the given field names, with MOUNT connection.
	 */
	public McWorkspaceRequestBuilder find(MiContainerPaneName containerPaneName, Collection<MiKey> fieldNames) {
		MiQuery searchRestriction = McQuery.create(McExpressionUtil.TRUE);
		MiNavigationCommand navigationCommand = McNavigationCommand.createCommandGetAllRecords(containerPaneName, fieldNames, searchRestriction,
			MeConnectionType.MOUNT);
		MiNavigationStrategy navigationStrategy = McNavigationStrategy.create(navigationCommand, navigationCommand);
		navigationStrategy.addHigherPrioritizedFocusStrategies(this.focusStrategies);
		McDataPartition dataPartition = new McDataPartition(new McIdentifier(), navigationStrategy, McOpt.<MiRestriction> none(), McOpt.<MiRestoreData> none());
		add(builder(containerPaneName).addDataPartition(dataPartition).build());
		return this;
	}

	/**
	 * The finally block clears rootNode and lastNode even if the tree constructor throws, so the
	 * next adder starts a new root. For example, mount(a).read(b).build() gives a tree rooted at
	 * a, with b created under a; a following with(c) then starts a fresh root at c.
	 */
	public MiWorkspaceRequestTree build() {
		try {
			return new McWorkspaceRequestTree(this.rootNode);
		} finally {
			this.rootNode = null;
			this.lastNode = null;
		}
	}

	public Builder builder(MiContainerPaneName containerPaneName) {
		return new Builder(containerPaneName);
	}

	/**
	 * Inner, non-static class so that build can read the enclosing builder's containerId. Defaults
	 * are no key fields, no partitions, readImpliesSideEffects false and pruning expression FALSE.
	 */
	public class Builder {
		private final MiIdentifier paneId;
		private final MiContainerPaneName containerPaneName;
		private final MiList<McDataPartition> dataPartitions = McTypeSafe.createArrayList();
		private final McFieldList keyFields = new McFieldList();
		private final MiSet<MiKey> loginRules = McTypeSafe.createHashSet();
		private boolean readImpliesSideEffects = false;
		private MiExpression<McBooleanDataValue> pruningExpression = McExpressionUtil.FALSE;

		public Builder(MiIdentifier paneId, MiContainerPaneName containerPaneName) {
			this.paneId = paneId;
			this.containerPaneName = containerPaneName;
		}

		public Builder(MiContainerPaneName containerPaneName) {
			this(new McIdentifier(), containerPaneName);
		}

		public Builder addKeyField(MiFieldDescriptor field) {
			this.keyFields.add(field);
			return this;
		}

		public Builder readImpliesSideEffects(boolean value) {
			this.readImpliesSideEffects = value;
			return this;
		}

		public Builder addDataPartition(McDataPartition dataPartition) {
			this.dataPartitions.add(dataPartition);
			return this;
		}

		public Builder setPruningExpression(MiExpression<McBooleanDataValue> expression) {
			this.pruningExpression = expression;
			return this;
		}

		public MiWorkspacePaneRequestDescriptor build() {
			// The first partition added becomes the primary one, and with no partitions the option
			// is empty. Each adder above adds exactly one partition, so that partition is primary.
			MiOpt<MiIdentifier> primaryDataPartitionId = McOpt.opt(this.dataPartitions.isEmpty() ? null : this.dataPartitions.get(0).getId());
			McWorkspacePaneRequestDescriptor request = new McWorkspacePaneRequestDescriptor(this.paneId, this.containerPaneName,
				McWorkspaceRequestBuilder.this.containerId, primaryDataPartitionId, this.keyFields, this.loginRules, this.readImpliesSideEffects,
				this.pruningExpression);
			for (McDataPartition dataPartition : this.dataPartitions) {
				request.addDataPartitionDescriptor(dataPartition);
			}
			return request;
		}
	}

	/**
	 * Links panes into one chain. On the first call both fields are null, so the pane becomes both
	 * rootNode and lastNode. Later calls find lastNode set, so each new node is created with
	 * lastNode as its parent and then becomes lastNode; three calls give A, then B under A, then C
	 * under B. Both flags are passed as false, so no pane added here counts as bound by its parent
	 * pane or as action requesting.
	 */
	private MiWorkspaceRequestTreeNode add(MiWorkspacePaneRequestDescriptor pane) {
		if (this.lastNode == null) {
			this.lastNode = this.rootNode;
		}
		if (this.lastNode != null) {
			this.lastNode = new McWorkspaceRequestTreeNode(pane, this.lastNode, false, false);
		} else if (this.rootNode == null) {
			this.rootNode = new McWorkspaceRequestTreeNode(pane, false, false);
			this.lastNode = this.rootNode;
		} else {
			throw McError.create("Don't know where in request tree to create pane request");
		}
		return this.lastNode;
	}
}
