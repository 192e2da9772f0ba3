package com.zalralix.api.container;

import com.zalralix.api.data.collection.McDataValues;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiDataValues;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.McDataPartitionValue;
import com.zalralix.api.data.panevalue.McPaneDataValue;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MeConnectionType;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor.MiDataPartition;
import com.zalralix.api.workspace.request.strategy.MiNavigationCommand;
import com.zalralix.api.workspace.request.strategy.MiNavigationProperties;
import com.zalralix.api.workspace.request.strategy.MiNavigationStrategy;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

/**
 * The state of one pane of a request tree while a request runs: the pane's descriptor, its parent
 * node and the data the container put into it. The pane's primary data partition (the first,
 * unless the descriptor names one) gives its navigation; a pane without partitions is empty.
 */
public final class McContainerPaneNode implements MiContainerPaneNode {

	private final MiWorkspacePaneRequestDescriptor descriptor;
	private final MiOpt<MiContainerPaneNode> parent;
	private final MiOpt<MiDataPartition> partition;

	/**
	 * Starts empty until the container puts data in, and removePaneValues resets it to empty.
	 */
	private MiDataPartitionValue dataPartitionValue = McDataPartitionValue.EMPTY;
	/**
	 * These flags only ever go from false to true; nothing shown clears them.
	 */
	private boolean noAccess = false;
	private boolean outdated = false;
	private boolean pruned = false;

	/**
	 * A node below a node of the same container.
	 */
	public McContainerPaneNode(final MiWorkspacePaneRequestDescriptor descriptor, final MiContainerPaneNode parent) {
		this(descriptor, McOpt.opt(parent));
	}

	/**
	 * The top node of a container, below the node of the enclosing container if there is one.
	 */
	public McContainerPaneNode(final MiWorkspacePaneRequestDescriptor descriptor, final MiOpt<MiContainerPaneNode> externalParent) {
		this.descriptor = descriptor;
		this.parent = externalParent;
		// Fixed at construction, so a later change to the descriptor's partitions is not seen
		// here.
		this.partition = findPrimaryPartition(descriptor);
	}

	/**
	 * With partitions A, B and C: when B is named primary, B is used; with no primary id, A; with
	 * a primary id matching none of them, A as well. With no partitions the result is none.
	 */
	private static MiOpt<MiDataPartition> findPrimaryPartition(final MiWorkspacePaneRequestDescriptor descriptor) {
		MiOpt<MiDataPartition> first = McOpt.none();
		for (final MiDataPartition dataPartition : descriptor.getDataPartitionDescriptors()) {
			// With no primary id this is false for every partition, so the loop only remembers the
			// first one.
			if (descriptor.getPrimaryDataPartitionId().mapElse(id -> id.equalsTS(dataPartition.getId()), false)) {
				return McOpt.opt(dataPartition);
			}
			if (first.isNone()) {
				first = McOpt.opt(dataPartition);
			}
		}
		return first;
	}

	/**
	 * @return a node of the same pane and parent without data, to read into on the side
	 */
	public MiContainerPaneNode copy() {
		// Only the descriptor and parent carry over; the data and the noAccess, outdated and
		// pruned flags start fresh.
		return new McContainerPaneNode(descriptor, parent);
	}

	public MiWorkspacePaneRequestDescriptor getContent() {
		return descriptor;
	}

	public MiIdentifier getId() {
		return descriptor.getId();
	}

	@Override
	public MiIdentifier getContainerId() {
		return descriptor.getContainerId();
	}

	@Override
	public MiContainerName getContainerName() {
		return descriptor.getContainerPaneName().getContainerName();
	}

	public MiContainerPaneName getContainerPaneName() {
		return descriptor.getContainerPaneName();
	}

	@Override
	public MiContainerPaneName getPaneName() {
		return descriptor.getContainerPaneName();
	}

	@Override
	public MiOpt<MiContainerPaneNode> getParentNode() {
		return parent;
	}

	public boolean isEmpty() {
		return partition.isNone();
	}

	/**
	 * This throws for an empty pane; callers should check isEmpty first.
	 */
	private MiDataPartition getPartition() {
		if (partition.isNone()) {
			throw McError.create("Pane " + getPaneName() + " has no data partition");
		}
		return partition.get();
	}

	/**
	 * This throws through getPartition when the pane has no partition.
	 */
	public MiNavigationStrategy getNavigationStrategy() {
		return getPartition().getNavigationStrategy();
	}

	@Override
	public MiNavigationProperties getNavigationProperties() {
		return getNavigationStrategy().getNavigationProperties();
	}

	/**
	 * @return the optimized command when the restriction is the one the client's data was read
	 *         with, else the full refresh command
	 */
	public MiNavigationCommand getNavigationCommand(final MiOpt<MiRestriction> restriction) {
		final MiOpt<MiRestriction> previous = getPreviousRestriction();
		// This needs both restrictions to be defined and equal; when either is none, the full
		// refresh is used.
		final boolean sameAsPrevious = restriction.isDefined() && previous.isDefined() && restriction.get().equalsTS(previous.get());
		// True asks for the full refresh, so a change of restriction always reloads.
		return getNavigationStrategy().getNavigationCommand(!sameAsPrevious);
	}

	/**
	 * @return the restriction of the data the client holds for the pane
	 */
	public MiOpt<MiRestriction> getPreviousRestriction() {
		return partition.flatMap(MiDataPartition::getPreviousInputRestriction);
	}

	@Override
	public MiOpt<MiRestriction> getPaneRestriction() {
		// An empty pane has no restriction; this check avoids the throw in getNavigationStrategy.
		if (partition.isNone()) {
			return McOpt.none();
		}
		// This is none for a top node without an enclosing container, or when the parent has no
		// focus record.
		final MiOpt<MiRecordValue> parentRecord = parent.flatMap(p -> p.getDataPartitionValue().getFocusRecord());
		if (parentRecord.isDefined()) {
			// The seed comes from the full refresh command, whatever the previous restriction was.
			final MiDataValueMap seed = getNavigationStrategy().getNavigationCommand(true).computeInputSeedFromParentRecord(parentRecord.get(), false);
			// An empty seed falls through to the pane's own restrictions rather than making a
			// restriction with no keys.
			if (!seed.isEmpty()) {
				return McOpt.<MiRestriction> opt(new McKeyValuesRestriction(seed));
			}
		}
		// The order is: the parent's focus seed, then the restriction the data was read with, then
		// the current one, then the previous one.
		final MiOpt<MiRestriction> dataRestriction = dataPartitionValue.getInputRestriction();
		if (dataRestriction.isDefined()) {
			return dataRestriction;
		}
		final MiOpt<MiRestriction> currentRestriction = partition.get().getCurrentRestriction();
		return currentRestriction.isDefined() ? currentRestriction : getPreviousRestriction();
	}

	/**
	 * @return for a pane showing its parent's records, the values of the parent's focus record,
	 *         which the pane should focus too
	 */
	public MiOpt<MiDataValues> getChildFocusKeyValues() {
		// Only a WITH connection shares the parent's records; every other connection type, and an
		// empty pane, gives none.
		if (partition.isNone() || getNavigationProperties().getConnectionType() != MeConnectionType.WITH) {
			return McOpt.none();
		}
		// The values are copied, so changes to the result do not reach the parent's record.
		return parent.flatMap(p -> p.getDataPartitionValue().getFocusRecord()).map(record -> McDataValues.createCopy(record.copyValues()));
	}

	@Override
	public MiDataPartitionValue getDataPartitionValue() {
		return dataPartitionValue;
	}

	public void setDataPartitionValue(final MiDataPartitionValue value) {
		dataPartitionValue = value;
	}

	/**
	 * Puts the pane value the container read into the node.
	 */
	public void setPaneValue(final MiPaneValue paneValue) {
		// This replaces any data held before rather than merging with it.
		dataPartitionValue = new McDataPartitionValue(paneValue);
	}

	public void removePaneValues() {
		dataPartitionValue = McDataPartitionValue.EMPTY;
	}

	/**
	 * @return the pane's data as sent to the client
	 */
	public MiPaneDataValue getPaneDataValue() {
		if (partition.isNone()) {
			// An empty pane sends the shared empty value, which has no partition id.
			return McPaneDataValue.EMPTY;
		}
		return new McPaneDataValue(partition.get().getId(), dataPartitionValue);
	}

	public boolean isNoAccess() {
		return noAccess;
	}

	public void setNoAccess() {
		noAccess = true;
	}

	public boolean isOutdated() {
		return outdated;
	}

	public void setOutdated() {
		outdated = true;
	}

	public boolean isPruned() {
		return pruned;
	}

	public void setPruned() {
		pruned = true;
	}

	@Override
	public String toString() {
		// Builds the string through getPaneName and getId, which read the descriptor.
		return "ContainerPaneNode(" + getPaneName().asString() + ", id=" + getId() + ", data=" + dataPartitionValue + ")";
	}
}
