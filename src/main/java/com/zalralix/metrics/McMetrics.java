package com.zalralix.metrics;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

/**
 * The process-wide metric registry; metrics are named by class name and metric name.
 */
public final class McMetrics {

	/**
	 * The one registry for the whole process, shared by every caller.
	 */
	private static final MetricRegistry REGISTRY = new MetricRegistry();

	private McMetrics() {
	}

	public static MetricRegistry registry() {
		return REGISTRY;
	}

	/**
	 * @return the timer of that name, registered on first use
	 */
	public static Timer timer(final Class<?> type, final String name) {
		// The name is the class's full name and the metric name joined by ".". A name already
		// registered as another metric kind makes the registry throw IllegalArgumentException.
		return REGISTRY.timer(MetricRegistry.name(type, name));
	}

	/**
	 * @return the meter of that name, registered on first use
	 */
	public static Meter meter(final Class<?> type, final String name) {
		// Repeated calls with the same class and name give the same meter.
		return REGISTRY.meter(MetricRegistry.name(type, name));
	}
}
