package com.zalralix.api.pane.response;

import com.zalralix.api.data.panevalue.MiDataPartitionValue;

/**
 * The data of one data partition, with the partition's id.
 */
public interface MiDataPartitionResponse {

	/**
	 * Typed Object, so the id's type is the caller's to know.
	 */
	Object getId();

	MiDataPartitionValue getValue();
}
