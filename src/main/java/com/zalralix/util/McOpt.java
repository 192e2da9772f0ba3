/*
 * Implements MiOpt by storing one nullable value, where null means none, so opt(null) and none()
 * both give the shared NONE instance and a defined option never holds null. The query, get and
 * mapping methods all branch on that null check. equals compares the held values, so two defined
 * options with equal values are equal.
 */
package com.zalralix.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * The MiOpt implementation; a null value is none. Serializable and equal by value.
 */
public final class McOpt<T> implements MiOpt<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final McOpt<?> NONE = new McOpt<>(null);

	private final T value;

	private McOpt(final T value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static <T> MiOpt<T> none() {
		return (MiOpt<T>) NONE;
	}

	public static <T> MiOpt<T> opt(final T value) {
		return value == null ? none() : new McOpt<>(value);
	}

	/**
	 * @return the value if defined and an instance of the given type, none otherwise
	 */
	public static <T> MiOpt<T> safeDowncast(final MiOpt<?> opt, final Class<T> type) {
		// Checks the value's runtime type before casting, so downcasting opt("a") to Integer.class
		// gives none instead of throwing.
		if (opt.isDefined() && type.isInstance(opt.get())) {
			return opt(type.cast(opt.get()));
		}
		return none();
	}

	/**
	 * Unchecked cast of the option's type parameter.
	 */
	@SuppressWarnings("unchecked")
	public static <T> MiOpt<T> unsafecast(final MiOpt<?> opt) {
		return (MiOpt<T>) opt;
	}

	@Override
	public boolean isDefined() {
		return value != null;
	}

	@Override
	public boolean isNone() {
		return value == null;
	}

	@Override
	public T get() {
		if (value == null) {
			throw new NoSuchElementException("Option is none");
		}
		return value;
	}

	@Override
	public T getElse(final T elseValue) {
		return value != null ? value : elseValue;
	}

	@Override
	public T getElseSupply(final Supplier<? extends T> elseSupplier) {
		return value != null ? value : elseSupplier.get();
	}

	@Override
	public <U> MiOpt<U> map(final Function<? super T, ? extends U> mapper) {
		// The result passes through opt, so a mapper that returns null yields none.
		return value != null ? opt(mapper.apply(value)) : none();
	}

	@Override
	public <U> MiOpt<U> flatMap(final Function<? super T, ? extends MiOpt<U>> mapper) {
		// Unlike map, returns the mapper's option as it is instead of wrapping a plain result.
		return value != null ? mapper.apply(value) : none();
	}

	@Override
	public <R> R mapElse(final Function<? super T, ? extends R> mapper, final R elseValue) {
		return value != null ? mapper.apply(value) : elseValue;
	}

	@Override
	public Iterator<T> iterator() {
		// Yields the value once when defined and nothing when none, so a for-each loop over an
		// option runs zero or one time.
		return value != null ? Collections.singletonList(value).iterator() : Collections.emptyIterator();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McOpt && Objects.equals(value, ((McOpt<?>) obj).value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return value != null ? "opt(" + value + ")" : "none";
	}
}
