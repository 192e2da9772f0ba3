package muxrmi;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the Mux-RMI library (not served by Maven Central), a small replacement: options a
 * client applies to its socket. soTimeout, in seconds, bounds connecting and opening the streams;
 * soLinger and tcpNoDelay are accepted and ignored (the coupling's sockets run over websockets).
 */
public final class SocketSettings {
	public final AtomicInteger soLinger = new AtomicInteger();
	public final AtomicInteger soTimeout = new AtomicInteger();
	public final AtomicBoolean tcpNoDelay = new AtomicBoolean();
}
