package com.zalralix.api.data.panevalue;

import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;

/**
 * The data of a pane with its partitions; EMPTY, NO_ACCESS and OUTDATED have no partitions and
 * say why.
 */
public final class McPaneDataValue implements MiPaneDataValue {

	private static final long serialVersionUID = 1L;

	/** A pane without data. */
	public static final MiPaneDataValue EMPTY = new McPaneDataValue("EMPTY");
	/** A pane the user may not read. */
	public static final MiPaneDataValue NO_ACCESS = new McPaneDataValue("NO_ACCESS");
	/** A pane whose data on the client no longer holds. */
	public static final MiPaneDataValue OUTDATED = new McPaneDataValue("OUTDATED");

	private final String kind;
	/**
	 * Empty for EMPTY, NO_ACCESS and OUTDATED. The partition constructor adds exactly one
	 * response.
	 */
	private final MiList<MiDataPartitionResponse> responses = McTypeSafe.createArrayList();

	private McPaneDataValue(final String kind) {
		this.kind = kind;
	}

	/**
	 * Pane data of one partition.
	 */
	public McPaneDataValue(final Object partitionId, final MiDataPartitionValue value) {
		// Values built here print as "PaneData" followed by their responses.
		this("PaneData");
		responses.add(new McDataPartitionResponse(partitionId, value));
	}

	@Override
	public Iterable<MiDataPartitionResponse> getDataPartitionResponses() {
		// Returns the held list itself, not a copy.
		return responses;
	}

	@Override
	public String toString() {
		// The constants print only their kind, for example "EMPTY". Values with partitions append
		// each response as "id=value".
		return responses.isEmpty() ? kind : kind + responses;
	}

	/**
	 * The value of one partition.
	 */
	private static final class McDataPartitionResponse implements MiDataPartitionResponse, Serializable {
		private static final long serialVersionUID = 1L;

		private final Object id;
		private final MiDataPartitionValue value;

		private McDataPartitionResponse(final Object id, final MiDataPartitionValue value) {
			this.id = id;
			this.value = value;
		}

		@Override
		public Object getId() {
			return id;
		}

		@Override
		public MiDataPartitionValue getValue() {
			return value;
		}

		@Override
		public String toString() {
			return id + "=" + value;
		}
	}
}
