package com.zalralix.api.workspace.request;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.strategy.MiNavigationStrategy;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;

/**
 * Describes one pane of a workspace request tree and the data partitions to read into it.
 */
public interface MiWorkspacePaneRequestDescriptor {

	MiIdentifier getId();

	MiContainerPaneName getContainerPaneName();

	/**
	 * @return the id shared by the panes of one container instance
	 */
	MiIdentifier getContainerId();

	MiSet<MiKey> getLoginRules();

	/**
	 * @return the condition under which the pane is not read
	 */
	MiExpression<McBooleanDataValue> getPruningExpression();

	/**
	 * When getPrimaryDataPartitionId gives none, the first partition in this order is the one read
	 * into the pane, so the order matters.
	 */
	Iterable<MiDataPartition> getDataPartitionDescriptors();

	/**
	 * @return the id of the partition read into the pane, none for the first
	 */
	MiOpt<MiIdentifier> getPrimaryDataPartitionId();

	/**
	 * One data partition: how it navigates and the restrictions the client knows for it.
	 */
	interface MiDataPartition extends Serializable {

		/**
		 * The id that getPrimaryDataPartitionId refers to.
		 */
		MiIdentifier getId();

		MiNavigationStrategy getNavigationStrategy();

		MiOpt<MiRestriction> getCurrentRestriction();

		/**
		 * Both this and the current restriction may be absent, independently of each other.
		 */
		MiOpt<MiRestriction> getPreviousInputRestriction();
	}
}
