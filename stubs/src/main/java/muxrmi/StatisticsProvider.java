package muxrmi;

import com.codahale.metrics.MetricRegistry;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: where a
 * client would report its statistics. The stand-in keeps no statistics; the registry is accepted
 * and ignored.
 */
public final class StatisticsProvider {

	public StatisticsProvider(final MetricRegistry registry) {
	}
}
