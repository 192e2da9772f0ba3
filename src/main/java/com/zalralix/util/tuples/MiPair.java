/*
 * Read access to two values of independent types A and B.
 */
package com.zalralix.util.tuples;

/**
 * Two values.
 */
public interface MiPair<A, B> {

	A getFirst();

	B getSecond();
}
