package com.zalralix.util;

/**
 * Builds an object.
 */
public interface MiBuilder<T> {

	T build();
}
