/*
 * Implements MiLease as one shared stateless instance, which instance() casts to any type
 * parameter. It reports itself undefined, throws McError from get and does nothing on close.
 */
package com.zalralix.util.services;

import com.zalralix.util.errorhandling.McError;

/**
 * The lease of no service: undefined, close() does nothing, get() throws McError.
 */
public final class McUndefinedLease<T> implements MiServiceProvider.MiLease<T> {

	private static final McUndefinedLease<?> INSTANCE = new McUndefinedLease<>();

	private McUndefinedLease() {
	}

	@SuppressWarnings("unchecked")
	public static <T> McUndefinedLease<T> instance() {
		return (McUndefinedLease<T>) INSTANCE;
	}

	@Override
	public T get() {
		throw McError.create("Undefined lease has no service");
	}

	@Override
	public boolean isDefined() {
		return false;
	}

	@Override
	public void close() {
	}
}
