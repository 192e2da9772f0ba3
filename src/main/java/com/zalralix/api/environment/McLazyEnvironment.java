package com.zalralix.api.environment;

import com.google.common.base.Supplier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

/**
 * An environment asked from its supplier on each use, so login rules applied later in the same
 * action are seen.
 */
public final class McLazyEnvironment implements MiEnvironment {

	/**
	 * Only the supplier is serialized; each method asks it again, so two calls in a row may see
	 * different environments.
	 */
	private static final long serialVersionUID = 1L;

	private final Supplier<MiEnvironment> supplier;

	public McLazyEnvironment(final Supplier<MiEnvironment> supplier) {
		this.supplier = supplier;
	}

	@Override
	public MiEnvironment getEnvironment(final String path) {
		return supplier.get().getEnvironment(path);
	}

	@Override
	public <T> MiSet<T> getValues(final Class<T> type) {
		return supplier.get().getValues(type);
	}

	@Override
	public MiOpt<String> getErrorDescriptions() {
		return supplier.get().getErrorDescriptions();
	}

	@Override
	public String toString() {
		// Does not ask the supplier, so logging this never builds an environment.
		return "McLazyEnvironment";
	}
}
