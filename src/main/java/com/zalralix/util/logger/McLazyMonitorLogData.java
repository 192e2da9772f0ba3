package com.zalralix.util.logger;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.function.Supplier;

/**
 * Monitor log data computed by a supplier on first use; serializing it computes the value and
 * sends only the value.
 */
final class McLazyMonitorLogData<T> implements MiMonitorLogData<T>, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The supplier is transient and never serialized. writeObject computes the value first, so
	 * only the value is written.
	 */
	private transient Supplier<T> supplier;
	private T value;

	McLazyMonitorLogData(final Supplier<T> supplier) {
		this.supplier = supplier;
	}

	@Override
	public synchronized T get() {
		// Clearing the supplier makes it run at most once, even when it returns null. After
		// deserialization the supplier is null, so the stored value is returned.
		if (supplier != null) {
			value = supplier.get();
			supplier = null;
		}
		return value;
	}

	/**
	 * get() must run before defaultWriteObject, or the value could still be unset when written.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException {
		get();
		out.defaultWriteObject();
	}

	@Override
	public String toString() {
		return String.valueOf(get());
	}
}
