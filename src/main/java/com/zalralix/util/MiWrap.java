package com.zalralix.util;

/**
 * Wraps a value, e.g. to carry it as the data of a mapping.
 */
public interface MiWrap<T> {

	T get();
}
