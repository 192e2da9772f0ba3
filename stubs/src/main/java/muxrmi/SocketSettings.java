package muxrmi;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: options a
 * client applies to its socket. soTimeout (also the connect timeout) and soLinger are in seconds;
 * a negative soLinger leaves lingering off.
 */
public final class SocketSettings {
	public final AtomicInteger soLinger = new AtomicInteger(-1);
	public final AtomicInteger soTimeout = new AtomicInteger();
	public final AtomicBoolean tcpNoDelay = new AtomicBoolean();
}
