package com.zalralix.util;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * An optional value: either defined (holding a non-null value) or none. Iterating over it gives
 * the value if defined, nothing otherwise.
 */
public interface MiOpt<T> extends Iterable<T> {

	boolean isDefined();

	boolean isNone();

	/**
	 * @throws java.util.NoSuchElementException if none
	 */
	T get();

	/**
	 * Returns elseValue as given, which may be null.
	 */
	T getElse(T elseValue);

	/**
	 * McOpt calls the supplier only when none.
	 */
	T getElseSupply(Supplier<? extends T> elseSupplier);

	<U> MiOpt<U> map(Function<? super T, ? extends U> mapper);

	<U> MiOpt<U> flatMap(Function<? super T, ? extends MiOpt<U>> mapper);

	<R> R mapElse(Function<? super T, ? extends R> mapper, R elseValue);
}
