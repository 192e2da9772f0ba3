package muxrmi;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: keep-alive
 * timings. The stand-in sends no keep-alive messages; the settings are accepted and ignored.
 */
public final class KeepAlive {

	private KeepAlive() {
	}

	/**
	 * Keep-alive timings in seconds.
	 */
	public static final class Settings {
		public final AtomicLong intervalSec = new AtomicLong();
		public final AtomicLong pollIntervalSec = new AtomicLong();
		public final AtomicLong recvMarginSec = new AtomicLong();
		public final AtomicLong sendMarginSec = new AtomicLong();
	}
}
