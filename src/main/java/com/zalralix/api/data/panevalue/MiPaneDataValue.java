package com.zalralix.api.data.panevalue;

import com.zalralix.api.pane.response.MiDataPartitionResponse;

import java.io.Serializable;

/**
 * The data of a pane, one response per data partition.
 */
public interface MiPaneDataValue extends Serializable {

	/**
	 * One response per partition. EMPTY, NO_ACCESS and OUTDATED give none.
	 */
	Iterable<MiDataPartitionResponse> getDataPartitionResponses();
}
