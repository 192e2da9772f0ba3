/*
 * Describes one pane of a workspace request: its identifier, container-pane name, container id,
 * key fields, login rules, a pruning expression, a side-effect flag, an optional primary partition
 * id and an ordered list of data partitions. Everything is fixed at construction except the
 * partition list, which starts empty and grows through addDataPartitionDescriptor. Each
 * McDataPartition is an immutable value pairing a partition id with a navigation strategy,
 * optional current and previous restrictions and optional restore data. Equality and hashing use
 * the descriptor's id alone, so two descriptors with the same id act as the same map key even if
 * their panes differ.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspacePaneRequestDescriptor;
import com.zalralix.api.workspace.request.strategy.MiNavigationStrategy;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;

public final class McWorkspacePaneRequestDescriptor implements Serializable, MiWorkspacePaneRequestDescriptor {

	/**
	 * Immutable value; its equality is the identity default from Object, unlike the enclosing
	 * descriptor.
	 */
	static public final class McDataPartition implements MiDataPartition, Serializable {

		private static final long serialVersionUID = 1L;

		private final MiIdentifier id;

		private final MiNavigationStrategy navigationStrategy;
		private final MiOpt<MiRestriction> currentRestriction;
		private final MiOpt<MiRestriction> previousRestriction;
		private final MiOpt<MiRestoreData> readRestoreData;

		public McDataPartition(final MiIdentifier id, final MiNavigationStrategy navigationStrategy, final MiOpt<MiRestriction> currentRestriction,
				final MiOpt<MiRestriction> previousRestriction, final MiOpt<MiRestoreData> readRestoreData) {
			this.id = id;
			this.navigationStrategy = navigationStrategy;
			this.currentRestriction = currentRestriction;
			this.previousRestriction = previousRestriction;
			this.readRestoreData = readRestoreData;
		}

		/**
		 * Shorthand for a partition with no current restriction; the remaining arguments keep
		 * their meaning.
		 */
		public McDataPartition(final MiIdentifier id, final MiNavigationStrategy navigationStrategy,
				final MiOpt<MiRestriction> previousRestriction, final MiOpt<MiRestoreData> readRestoreData) {
			this(id, navigationStrategy, McOpt.<MiRestriction> none(), previousRestriction, readRestoreData);
		}

		public MiIdentifier getId() {
			return id;
		}

		public MiNavigationStrategy getNavigationStrategy() {
			return navigationStrategy;
		}

		public MiOpt<MiRestriction> getCurrentRestriction() {
			return currentRestriction;
		}

		public MiOpt<MiRestriction> getPreviousInputRestriction() {
			return previousRestriction;
		}

		public MiOpt<MiRestoreData> getReadRestoreData() {
			return readRestoreData;
		}

		/**
		 * Only the id and the navigation strategy are printed, and both must be non-null here.
		 */
		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("data partition descr: ").append(id.toString()).append(" -> ").append(navigationStrategy.toString());
			return sb.toString();
		}

	}

	private static final long serialVersionUID = 1L;

	private final MiIdentifier id;
	private final MiContainerPaneName paneName;
	private final MiIdentifier containerId;
	/**
	 * The field is final but the list itself is mutable, keeping partitions in the order they are
	 * added.
	 */
	private final MiList<MiDataPartition> dataPartitionRequestDescriptors;
	/**
	 * Stored as given; nothing in this class ties it to an entry of the partition list.
	 */
	private final MiOpt<MiIdentifier> primaryDataPartitionId;
	private final boolean readImpliesSideEffects;
	private final MiFieldList keyFields;
	private final MiSet<MiKey> loginRules;
	private final MiExpression<McBooleanDataValue> pruningExpression;

	public McWorkspacePaneRequestDescriptor(final MiIdentifier id, final MiContainerPaneName paneName, final MiIdentifier containerId,
			final MiOpt<MiIdentifier> primaryDataPartitionId, final MiFieldList keyFields, final MiSet<MiKey> loginRules, final boolean readImpliesSideEffects,
			final MiExpression<McBooleanDataValue> pruningExpression) {
		this.id = id;
		this.paneName = paneName;
		this.containerId = containerId;
		dataPartitionRequestDescriptors = McTypeSafe.<MiDataPartition> createArrayList(1);
		this.primaryDataPartitionId = primaryDataPartitionId;
		this.keyFields = keyFields;
		this.loginRules = loginRules;
		this.readImpliesSideEffects = readImpliesSideEffects;
		this.pruningExpression = pruningExpression;
	}

	@Override
	public MiIdentifier getId() {
		return id;
	}

	@Override
	public MiContainerPaneName getContainerPaneName() {
		return paneName;
	}

	@Override
	public MiIdentifier getContainerId() {
		return containerId;
	}

	public MiFieldList getKeyFields() {
		return keyFields;
	}

	@Override
	public MiSet<MiKey> getLoginRules() {
		return loginRules;
	}

	@Override
	public MiExpression<McBooleanDataValue> getPruningExpression() {
		return pruningExpression;
	}

	/**
	 * Appends without checking for a duplicate id; the call order is the order that
	 * getDataPartitionDescriptors and toString see.
	 */
	public void addDataPartitionDescriptor(final McDataPartition dataPartition) {
		dataPartitionRequestDescriptors.add(dataPartition);
	}

	/**
	 * Returns the internal list itself, so a caller iterating it sees partitions added later.
	 */
	public Iterable<MiDataPartition> getDataPartitionDescriptors() {
		return dataPartitionRequestDescriptors;
	}

	/**
	 * Uses only id, matching equals. A null id hashes to 31 * 1 + 0 = 31; otherwise the result is
	 * 31 + id.hashCode().
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Requires exactly the same class and compares ids with equalsTS, with two null ids counting
	 * as equal; all other fields, the partitions included, are ignored.
	 */
	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		final McWorkspacePaneRequestDescriptor other = (McWorkspacePaneRequestDescriptor) obj;
		if(id == null) {
			if(other.id != null) {
				return false;
			}
		} else if(!id.equalsTS(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * Prints one header line, then one line per partition indented by two spaces, each line ending
	 * in a newline; paneName must be non-null for getFullName.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(McWorkspacePaneRequestDescriptor.class.getSimpleName())
				.append("[")
				.append("name:")
				.append(paneName.getFullName())
				.append(", id:")
				.append(id)
				.append(", containerId:")
				.append(containerId)
				.append(", sideEffects:")
				.append(readImpliesSideEffects)
				.append(", pruning-expr:")
				.append(pruningExpression)
				.append("] -> \n");
		for(final MiDataPartition dataPartition : dataPartitionRequestDescriptors) {
			sb.append("  ").append(dataPartition.toString()).append('\n');
		}
		return sb.toString();
	}

	public MiOpt<MiIdentifier> getPrimaryDataPartitionId() {
		return primaryDataPartitionId;
	}

}
