/*
 * Pairs a pane data value with the ids of the pane requests it answers. Its text form is a
 * diagnostic dump of every data partition response.
 */
package com.zalralix.coupling.protocol.pane.response;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.pane.response.MiDataPartitionResponse;
import com.zalralix.api.pane.response.MiPaneDataResponse;
import com.zalralix.util.McToStringBuilder;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

public class McPaneDataResponse implements MiPaneDataResponse {

	private static final long serialVersionUID = 1L;
	private final MiSet<MiIdentifier> paneRequestIds;
	private final MiPaneDataValue paneDataValue;

	public McPaneDataResponse(MiPaneDataValue paneDataValue) {
		// With no ids given, the response is tied to an empty request id set.
		this(McTypeSafe.<MiIdentifier> emptySet(), paneDataValue);
	}

	public McPaneDataResponse(MiSet<MiIdentifier> paneRequestIds, MiPaneDataValue paneDataValue) {
		this.paneRequestIds = paneRequestIds;
		this.paneDataValue = paneDataValue;
	}

	public MiPaneDataValue getPaneDataValue() {
		return paneDataValue;
	}

	public MiSet<MiIdentifier> getPaneRequestIds() {
		return paneRequestIds;
	}

	@Override
	public String toString() {
		final McToStringBuilder sb = McToStringBuilder.classBasedBuilder(getClass());
		sb.append("#pane request ids = ").append(paneRequestIds).newLine();
		sb.append("#data partition responses =").appendCountOf(paneDataValue.getDataPartitionResponses());
		// Partition lines are indented under the count header. Each line shows the partition id
		// and its record count followed by the full pane value text, or a placeholder when that
		// partition has no defined pane value.
		sb.increaseIndent();
		for(MiDataPartitionResponse dpr : paneDataValue.getDataPartitionResponses()) {
			sb.newLine().append("data partition response for id: ").append(dpr.getId()).append(" has ");
			if(dpr.getValue().getPaneValue().isDefined()) {
				sb.appendCountOf(dpr.getValue().getPaneValue().get().getRecordDataEntries()).append(" records");
				sb.newLine().append("Data:").newLine();
				sb.append(dpr.getValue().getPaneValue().get().toString()).newLine();
			} else {
				sb.append("<pane value not defined>");
			}
		}
		sb.decreaseIndent();
		return sb.build();
	}

}
