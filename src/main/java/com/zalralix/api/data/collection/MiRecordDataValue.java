package com.zalralix.api.data.collection;

import java.io.Serializable;

/**
 * The values of one record in the column order of a record spec.
 */
public interface MiRecordDataValue extends Serializable {
}
