/*
 * Holds the protocol settings taken from a handshake: transport, encryption and compression flags,
 * and input and output buffer sizes. Fields are boxed so that a value absent from the handshake is
 * null, and the no-argument constructor leaves all of them null. validate() checks that each value
 * is present and then hands the transport to its own validate. The primitive getters unbox their
 * fields and throw NullPointerException for an absent value, so callers need validate() to have
 * passed first.
 */
package com.zalralix.coupling.handshake;

import com.zalralix.util.errorhandling.McAssert;

public class McProtocolConfiguration {

	private final McTransport.WebSockets websockets;
	private final Boolean useEncryption;
	private final Boolean useCompression;
	private final Integer inputBufferSize;
	private final Integer outputBufferSize;

	/** Creates an empty configuration; all values are unset until filled in from the handshake. */
	public McProtocolConfiguration() {
		this(null, null, null, null, null);
	}

	public McProtocolConfiguration(
		McTransport transport,
		Boolean useEncryption,
		Boolean useCompression,
		Integer inputBufferSize,
		Integer outputBufferSize)
	{
		// Only a WebSockets transport is kept; anything else, including null, is stored as null
		// and is later reported by validate as a missing transport.
		this.websockets =transport instanceof McTransport.WebSockets ? (McTransport.WebSockets)transport : null;
		this.useEncryption =useEncryption;
		this.useCompression =useCompression;
		this.inputBufferSize =inputBufferSize;
		this.outputBufferSize =outputBufferSize;
	}

	public McTransport getTransport() {
		return this.websockets;
	}

	/**
	 * This and the next three getters unbox a possibly null field; for example, on an instance
	 * from the no-argument constructor, useEncryption() throws NullPointerException.
	 */
	public boolean useEncryption() {
		return this.useEncryption;
	}

	public boolean useCompression() {
		return this.useCompression;
	}

	public int getInputBufferSize() {
		return this.inputBufferSize;
	}

	public int getOutputBufferSize() {
		return this.outputBufferSize;
	}

	public void validate() {

		// getTransport() returns null when no WebSockets transport was supplied, so the delegated
		// call at the end depends on this assertion stopping execution in that case.
		McAssert.assertTrue(this.websockets != null, "Illegal state: Transport was not present in handshake");
		McAssert.assertNotNull(this.useEncryption, "Illegal state: Encryption was not present in handshake");
		McAssert.assertNotNull(this.useCompression, "Illegal state: Compression was not present in handshake");
		McAssert.assertNotNull(this.inputBufferSize,
			"Illegal state: Input buffer size was not present in handshake");
		McAssert.assertNotNull(this.outputBufferSize,
			"Illegal state: Output buffer size was not present in handshake");

		this.getTransport().validate(this);

	}

	@Override
	public String toString() {
		// Unset values print as "null", which shows which handshake fields were missing.
		return "websockets="+this.websockets
			+ ", useEncryption="+this.useEncryption
			+ ", useCompression="+this.useCompression
			+ ", inputBufferSize="+this.inputBufferSize
			+ ", outputBufferSize="+this.outputBufferSize
			;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Every field is nullable, so each contributes 0 when absent, matching the null handling
		// in equals.
		result = prime * result + ((this.inputBufferSize == null) ? 0 : this.inputBufferSize.hashCode());
		result = prime * result + ((this.outputBufferSize == null) ? 0 : this.outputBufferSize.hashCode());
		result = prime * result + ((this.useCompression == null) ? 0 : this.useCompression.hashCode());
		result = prime * result + ((this.useEncryption == null) ? 0 : this.useEncryption.hashCode());
		result = prime * result + ((this.websockets == null) ? 0 : this.websockets.hashCode());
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
		final McProtocolConfiguration other = (McProtocolConfiguration) obj;
		if (this.inputBufferSize == null) {
			if (other.inputBufferSize != null) {
				return false;
			}
		} else if (!this.inputBufferSize.equals(other.inputBufferSize)) {
			return false;
		}
		if (this.outputBufferSize == null) {
			if (other.outputBufferSize != null) {
				return false;
			}
		} else if (!this.outputBufferSize.equals(other.outputBufferSize)) {
			return false;
		}
		if (this.useCompression == null) {
			if (other.useCompression != null) {
				return false;
			}
		} else if (!this.useCompression.equals(other.useCompression)) {
			return false;
		}
		if (this.useEncryption == null) {
			if (other.useEncryption != null) {
				return false;
			}
		} else if (!this.useEncryption.equals(other.useEncryption)) {
			return false;
		}
		if (this.websockets == null) {
			if (other.websockets != null) {
				return false;
			}
		} else if (!this.websockets.equals(other.websockets)) {
			return false;
		}
		return true;
	}
}
