package com.zalralix.api.query;

import java.io.Serializable;

/**
 * A search condition over the fields of a record.
 */
public interface MiQuery extends Serializable {
}
