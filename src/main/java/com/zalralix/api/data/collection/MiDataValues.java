package com.zalralix.api.data.collection;

/**
 * A set of named values, e.g. parameters.
 */
public interface MiDataValues extends MiDataValueMap {
}
