package com.zalralix.util.tuples;

import java.io.Serializable;

/**
 * A key with its data; serializable, as responses carry mappings over the wire.
 */
public interface MiMapping<K, V> extends Serializable {

	K getKey();

	V getData();
}
