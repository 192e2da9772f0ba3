/*
 * MuxRMI protocol settings that extend the base protocol configuration with keep-alive timing and
 * socket options. KeepAlive and Socket keep boxed values set through their own fluent builders,
 * and their getters unbox those values, so each getter requires its value to be set, since
 * unboxing null throws NullPointerException. The private no-argument constructor gives Gson empty
 * KeepAlive and Socket objects to start from when it reads a handshake.
 */
package com.zalralix.coupling.handshake;

public class McMuxRMIConfiguration extends McProtocolConfiguration {

	public static final class KeepAlive {

		public static final class Builder {
			/**
			 * build returns this same instance, so later setter calls on the builder still change
			 * a KeepAlive that was already handed out.
			 */
			private final KeepAlive keepAlive = new KeepAlive();

			public Builder interval(final long intervalSec) {
				this.keepAlive.intervalSec = intervalSec;
				return this;
			}

			public Builder sendMargin(final long marginSec) {
				this.keepAlive.sendMarginSec = marginSec;
				return this;
			}

			public Builder recvMargin(final long marginSec) {
				this.keepAlive.recvMarginSec = marginSec;
				return this;
			}

			public Builder pollInterval(final long intervalSec) {
				this.keepAlive.pollIntervalSec = intervalSec;
				return this;
			}

			public Builder idleLifetime(final int lifetimeSec) {
				this.keepAlive.idleLifetime = lifetimeSec;
				return this;
			}

			public KeepAlive build() {
				return this.keepAlive;
			}
		}

		/**
		 * Boxed so that a property missing from the JSON leaves the field null rather than zero.
		 * The builder parameter names give the units as seconds.
		 */
		private Long intervalSec;
		private Long sendMarginSec;
		private Long recvMarginSec;
		private Long pollIntervalSec;
		private Integer idleLifetime;

		public long getIntervalSec() {
			return this.intervalSec;
		}

		public long getSendMarginSec() {
			return this.sendMarginSec;
		}

		public long getRecvMarginSec() {
			return this.recvMarginSec;
		}

		public long getPollIntervalSec() {
			return this.pollIntervalSec;
		}

		public int getIdleLifetime() {
			return this.idleLifetime;
		}
	}

	public static final class Socket {
		private Integer soTimeout;
		private Integer soLinger;
		private Boolean tcpNoDelay;

		public static final class Builder {
			/**
			 * As with KeepAlive, build hands out this instance itself, not a copy.
			 */
			private final Socket socket = new Socket();

			public Builder soTimeout(final int sec) {
				this.socket.soTimeout = sec;
				return this;
			}

			public Builder soLinger(final int sec) {
				this.socket.soLinger = sec;
				return this;
			}

			public Builder tcpNoDelay(final boolean yes) {
				this.socket.tcpNoDelay = yes;
				return this;
			}

			public Socket build() {
				return this.socket;
			}
		}

		public int getSoTimeout() {
			return this.soTimeout;
		}

		public int getSoLinger() {
			return this.soLinger;
		}

		public boolean getTcpNoDelay() {
			return this.tcpNoDelay;
		}
	}

	private final KeepAlive keepAlive;
	private final Socket socket;

	public McMuxRMIConfiguration(final McTransport address, final Boolean useEncryption, final Boolean useCompression, final Integer inputBufferSize, final Integer outputBufferSize,
			final KeepAlive keepAlive,
			final Socket socket) {
		super(address, useEncryption, useCompression, inputBufferSize, outputBufferSize);
		this.keepAlive = keepAlive;
		this.socket = socket;
	}

	@SuppressWarnings("unused")
	private McMuxRMIConfiguration() {
		super();
		this.keepAlive = new KeepAlive();
		this.socket = new Socket();
	}

	public KeepAlive getKeepAlive() {
		return this.keepAlive;
	}

	public Socket getSocket() {
		return this.socket;
	}
}
