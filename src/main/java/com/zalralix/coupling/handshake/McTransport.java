/*
 * Describes how the coupling connection is carried. The base class has a private constructor, so
 * only classes nested here can extend it, and WebSockets is the one defined. Each transport checks
 * its own settings when McProtocolConfiguration.validate delegates to it.
 */
package com.zalralix.coupling.handshake;

import com.zalralix.util.errorhandling.McAssert;

import java.net.URI;

public abstract class McTransport {

	private McTransport() {
	}

	public abstract void validate(final McProtocolConfiguration protocolConfiguration);

	public final static class WebSockets extends McTransport {

		private final URI endpoint;
		/**
		 * Boxed so the private constructor can leave it unset; the public constructor autoboxes an
		 * int, so it is never null on that path.
		 */
		private final Integer maxUnconsumedBytes;

		public WebSockets(final URI endpoint, final int maxUnconsumedBytes) {
			this.endpoint =endpoint;
			this.maxUnconsumedBytes =maxUnconsumedBytes;
		}

		/**
		 * Leaves both fields null, so an instance made this way fails validate.
		 */
		private WebSockets() {
			this.endpoint = null;
			this.maxUnconsumedBytes = null;
		}

		public URI getEndpoint() {
			return this.endpoint;
		}

		/**
		 * Unboxes the field, so this throws NullPointerException on an instance from the private
		 * constructor.
		 */
		public int getMaxUnconsumedBytes() {
			return this.maxUnconsumedBytes;
		}

		/**
		 * Checks only this transport's own fields: the endpoint first, then the byte limit.
		 */
		@Override
		public void validate(final McProtocolConfiguration protocolConfiguration) {

			McAssert.assertNotNull(this.endpoint,
				"Protocol WebSocket endpoint URI was not specified"
				);

			McAssert.assertNotNull(this.maxUnconsumedBytes,
				"Protocol WebSocket maximum number of unconsumed received bytes was not specified");

		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.endpoint == null) ? 0 : this.endpoint.hashCode());
			result = prime * result + ((this.maxUnconsumedBytes == null) ? 0 : this.maxUnconsumedBytes.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			final WebSockets other = (WebSockets) obj;
			if (this.endpoint == null) {
				if (other.endpoint != null) {
					return false;
				}
			} else if (!this.endpoint.equals(other.endpoint)) {
				return false;
			}
			if (this.maxUnconsumedBytes == null) {
				if (other.maxUnconsumedBytes != null) {
					return false;
				}
			} else if (!this.maxUnconsumedBytes.equals(other.maxUnconsumedBytes)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "WebSockets [endpoint=" + this.endpoint + ", maxUnconsumedBytes=" + this.maxUnconsumedBytes + "]";
		}

	}
}
