package com.zalralix.util.typesafe;

import java.util.Collection;

/**
 * A type-safe collection.
 */
public interface MiCollection<E> extends Collection<E> {
}
