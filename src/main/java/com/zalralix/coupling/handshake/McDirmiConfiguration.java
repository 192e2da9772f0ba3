/*
 * Holds the Dirmi settings carried in a handshake: one transport, eleven required session, ping,
 * socket and buffer values, and nine optional timeout, interval and batch values. Instances are
 * made through the nested Builder, whose build passes everything to the private constructor and
 * then runs validate before returning. The constructor sorts the transport into one of two typed
 * fields, and validate then checks presence, delegates to the transport's own check, and enforces
 * positive ranges in that order. Required values come back from getters as primitives, while
 * optional ones are wrapped with McOpt.opt. Equality, hashing and toString cover every field.
 */
package com.zalralix.coupling.handshake;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

/**
 * Immutable once built: every field is final, and no method here changes one after construction.
 */
public final class McDirmiConfiguration {

	/**
	 * At most one of these two is non-null. The main constructor sets exactly one, and the no-arg
	 * constructor leaves both null. getTransport, hashCode and equals all depend on this split.
	 */
	private final McTransport.Sockets sockets;
	private final McTransport.WebSockets websockets;

	/**
	 * Required values are held boxed even though the main constructor and the getters use
	 * primitives. Only the no-arg constructor can leave them null, which is why validate checks
	 * for null before it compares anything.
	 */
	private final Long clientSessionConnectTimeoutMillis;
	private final Long clientSessionReceiveServiceTimeoutMillis;
	private final Long pingIntervalMillis;
	private final Long pingCheckIntervalMillis;
	private final Long pingAcceptableDelayMillis;
	private final Boolean useRecyclableSockets;
	private final Boolean useRemoteClose;
	private final Boolean useEncryption;
	private final Boolean useCompression;
	private final Integer inputBufferSize;
	private final Integer outputBufferSize;

	/**
	 * Optional values: null means not set. validate accepts null here and otherwise requires a
	 * value above zero.
	 */
	private final Long invocationChannelConnectTimeoutMillis;
	private final Long disposeStubsDelayMillis;
	private final Integer disposeStubsBatchSize;
	private final Long invocationInformErrorTimeoutMillis;

	/**
	 * Also optional, with the same null-or-positive rule in validate.
	 */
	private final Long channelCreationTimeoutMillis;
	private final Long channelIdleTimeoutMillis;
	private final Long channelDrainTimeoutMillis;

	/**
	 * Also optional, with the same null-or-positive rule.
	 */
	private final Long sessionClockTaskIntervalMillis;
	private final Long sessionBackgroundTaskIntervalMillis;

	/**
	 * Takes the required values as primitives, which are autoboxed into the fields and so can
	 * never be null on this path. It is reached only from Builder.build, which calls validate
	 * right after this returns.
	 */
	private McDirmiConfiguration(
			final McTransport transport,
			final long clientSessionConnectTimeoutMillis, final long clientSessionReceiveServiceTimeoutMillis,
			final long pingIntervalMillis, final long pingCheckIntervalMillis, final long pingAcceptableDelayMillis,
			final boolean useRecyclableSockets, final boolean useRemoteClose, final boolean useEncryption,
			final boolean useCompression, final int inputBufferSize, final int outputBufferSize,
			final Long invocationChannelConnectTimeoutMillis, final Long disposeStubsDelayMillis,
			final Integer disposeStubsBatchSize, final Long invocationInformErrorTimeoutMillis,
			final Long channelCreationTimeoutMillis, final Long channelIdleTimeoutMillis,
			final Long channelDrainTimeoutMillis, final Long sessionClockTaskIntervalMillis,
			final Long sessionBackgroundTaskIntervalMillis) {
		// The transport is split by its runtime subtype, so later code can tell sockets from
		// websockets by which field is non-null. A subclass of either type still lands in the
		// matching branch.
		if (transport instanceof McTransport.Sockets) {
			this.sockets = (McTransport.Sockets)transport;
			this.websockets = null;
		} else if (transport instanceof McTransport.WebSockets) {
			this.sockets = null;
			this.websockets = (McTransport.WebSockets)transport;
		} else {
			// Any other subtype is rejected here. A null transport also ends up here, because it
			// matches neither instanceof test, and the getClass call in the message then throws
			// NullPointerException instead.
			throw new IllegalArgumentException("Unknown type of Dirmi transport:" + transport.getClass());
		}

		// Each primitive argument is autoboxed when assigned to its wrapper-typed field.
		this.clientSessionConnectTimeoutMillis = clientSessionConnectTimeoutMillis;
		this.clientSessionReceiveServiceTimeoutMillis = clientSessionReceiveServiceTimeoutMillis;
		this.pingIntervalMillis = pingIntervalMillis;
		this.pingCheckIntervalMillis = pingCheckIntervalMillis;
		this.pingAcceptableDelayMillis = pingAcceptableDelayMillis;
		this.useRecyclableSockets = useRecyclableSockets;
		this.useRemoteClose = useRemoteClose;
		this.useEncryption = useEncryption;
		this.useCompression = useCompression;
		this.inputBufferSize = inputBufferSize;
		this.outputBufferSize = outputBufferSize;

		// Optional values are copied as given. A null from the Builder stays null and means unset.
		this.invocationChannelConnectTimeoutMillis = invocationChannelConnectTimeoutMillis;
		this.disposeStubsDelayMillis = disposeStubsDelayMillis;
		this.disposeStubsBatchSize = disposeStubsBatchSize;
		this.invocationInformErrorTimeoutMillis = invocationInformErrorTimeoutMillis;

		this.channelCreationTimeoutMillis = channelCreationTimeoutMillis;
		this.channelIdleTimeoutMillis = channelIdleTimeoutMillis;
		this.channelDrainTimeoutMillis = channelDrainTimeoutMillis;

		this.sessionClockTaskIntervalMillis = sessionClockTaskIntervalMillis;
		this.sessionBackgroundTaskIntervalMillis = sessionBackgroundTaskIntervalMillis;
	}

	/**
	 * Builds an instance with every field null, including both transports. Such an instance fails
	 * the first assertion in validate, and any required-value getter throws NullPointerException
	 * when it unboxes null.
	 */
	private McDirmiConfiguration() {
		this.sockets = null;
		this.websockets = null;
		this.clientSessionConnectTimeoutMillis = null;
		this.clientSessionReceiveServiceTimeoutMillis = null;
		this.pingIntervalMillis = null;
		this.pingCheckIntervalMillis = null;
		this.pingAcceptableDelayMillis = null;
		this.useRecyclableSockets = null;
		this.useRemoteClose = null;
		this.useEncryption = null;
		this.useCompression = null;
		this.inputBufferSize = null;
		this.outputBufferSize = null;

		this.invocationChannelConnectTimeoutMillis = null;
		this.disposeStubsDelayMillis = null;
		this.disposeStubsBatchSize = null;
		this.invocationInformErrorTimeoutMillis = null;

		this.channelCreationTimeoutMillis = null;
		this.channelIdleTimeoutMillis = null;
		this.channelDrainTimeoutMillis = null;

		this.sessionClockTaskIntervalMillis = null;
		this.sessionBackgroundTaskIntervalMillis = null;
	}

	/**
	 * Order matters here. Presence checks come first, because the range checks below unbox the
	 * required fields and would throw NullPointerException on null. The transport's own validate
	 * runs next, once the required values are known to be present. Each check goes through
	 * McAssert, and the message names the setting that was missing or out of range.
	 */
	public void validate() {
		// Fails only when both transport fields are null, which only the no-arg constructor
		// produces.
		McAssert.assertTrue(this.sockets != null || this.websockets != null,
				"Illegal state: Dirmi transport was not present in handshake");
		// These eleven presence checks matter for instances made by the no-arg constructor. Via
		// the Builder, required values arrive as primitives and are always present.
		McAssert.assertNotNull(this.clientSessionConnectTimeoutMillis,
				"Dirmi session connect timeout was not specified in server handshake");
		McAssert.assertNotNull(this.clientSessionReceiveServiceTimeoutMillis,
				"Dirmi session receive service timeout was not specified in server handshake");
		McAssert.assertNotNull(this.pingIntervalMillis, "Dirmi ping interval was not specified in server handshake");
		McAssert.assertNotNull(this.pingCheckIntervalMillis,
				"Dirmi ping check interval was not specified in server handshake");
		McAssert.assertNotNull(this.pingAcceptableDelayMillis,
				"Dirmi accetable ping delay was not specified in server handshake");
		// The booleans and the two buffer sizes get only this presence check. No range check for
		// them follows.
		McAssert.assertNotNull(this.useRecyclableSockets,
				"Dirmi recyclable sockets was not specified in server handshake");
		McAssert.assertNotNull(this.useRemoteClose, "Dirmi remote close was not specified in server handshake");
		McAssert.assertNotNull(this.useEncryption, "Illegal state: Dirmi encryption was not present in handshake");
		McAssert.assertNotNull(this.useCompression, "Illegal state: Dirmi compression was not present in handshake");
		McAssert.assertNotNull(this.inputBufferSize,
				"Illegal state: Dirmi input buffer size was not present in handshake");
		McAssert.assertNotNull(this.outputBufferSize,
				"Illegal state: Dirmi output buffer size was not present in handshake");
		// The transport receives this whole configuration, so its check can compare its settings
		// against the values already confirmed present above. Only the non-null transport field is
		// validated.
		if (this.sockets != null) {
			this.sockets.validate(this);
		}
		if (this.websockets != null) {
			this.websockets.validate(this);
		}
		// Required timing values must be strictly positive. For example, a ping interval of 0 or
		// -5 fails, while 1 passes. Unboxing is safe here because the presence checks above
		// already passed.
		McAssert.assertTrue(this.clientSessionConnectTimeoutMillis > 0,
				"Dirmi session connect timeout was invalid. Expected positive integer, was {}",
				this.clientSessionConnectTimeoutMillis);
		McAssert.assertTrue(this.clientSessionReceiveServiceTimeoutMillis > 0,
				"Dirmi session receive service timeout was invalid. Expected positive integer, was {}",
				this.clientSessionReceiveServiceTimeoutMillis);
		McAssert.assertTrue(this.pingIntervalMillis > 0,
				"Dirmi ping interval was invalid. Expected positive integer, was {}", this.pingIntervalMillis);
		McAssert.assertTrue(this.pingCheckIntervalMillis > 0,
				"Dirmi ping check interval was invalid. Expected positive integer, was {}", this.pingCheckIntervalMillis);
		McAssert.assertTrue(this.pingAcceptableDelayMillis > 0,
				"Dirmi acceptable ping delay was invalid. Expected positive integer, was {}",
				this.pingAcceptableDelayMillis);
		// Optional values pass when unset. The null test short-circuits before unboxing, so null
		// never reaches the comparison. For example, null passes, 0 fails and 30000 passes.
		McAssert.assertTrue(this.invocationChannelConnectTimeoutMillis == null
				|| this.invocationChannelConnectTimeoutMillis > 0,
				"Dirmi invocation channel connect timeout was invalid. Expected positive integer, was {}",
				this.invocationChannelConnectTimeoutMillis);
		McAssert.assertTrue(this.disposeStubsDelayMillis == null || this.disposeStubsDelayMillis > 0,
				"Dirmi dispose stubs delay was invalid. Expected positive integer, was {}", this.disposeStubsDelayMillis);
		// The batch size follows the same rule as an int: null passes, 0 fails and 1 passes.
		McAssert.assertTrue(this.disposeStubsBatchSize == null || this.disposeStubsBatchSize > 0,
				"Dirmi dispose stubs batch size was invalid. Expected positive integer, was {}", this.disposeStubsBatchSize);
		McAssert.assertTrue(this.invocationInformErrorTimeoutMillis == null || this.invocationInformErrorTimeoutMillis > 0,
				"Dirmi invocation channel inform error timeout was invalid. Expected positive integer, was {}",
				this.invocationInformErrorTimeoutMillis);
		McAssert.assertTrue(this.channelCreationTimeoutMillis == null || this.channelCreationTimeoutMillis > 0,
				"Dirmi channel creation timeout was invalid. Expected positive integer, was {}", this.channelCreationTimeoutMillis);
		McAssert.assertTrue(this.channelIdleTimeoutMillis == null || this.channelIdleTimeoutMillis > 0,
				"Dirmi channel idle timeout was invalid. Expected positive integer, was {}", this.channelIdleTimeoutMillis);
		McAssert.assertTrue(this.channelDrainTimeoutMillis == null || this.channelDrainTimeoutMillis > 0,
				"Dirmi channel drain timeout was invalid. Expected positive integer, was {}", this.channelDrainTimeoutMillis);
		McAssert.assertTrue(this.sessionClockTaskIntervalMillis == null || this.sessionClockTaskIntervalMillis > 0,
				"Dirmi session clock task interval was invalid. Expected positive integer, was {}",
				this.sessionClockTaskIntervalMillis);
		// This is the last range check. If validate returns normally, every value that is present
		// is positive, except the buffer sizes, which are checked only for presence.
		McAssert.assertTrue(
				this.sessionBackgroundTaskIntervalMillis == null || this.sessionBackgroundTaskIntervalMillis > 0,
				"Dirmi session background task interval was invalid. Expected positive integer, was {}",
				this.sessionBackgroundTaskIntervalMillis);
	}

	/**
	 * Returns whichever typed field is set. Sockets is tested first, and because at most one is
	 * non-null, the order does not change the result. An instance from the no-arg constructor
	 * returns null here.
	 */
	public McTransport getTransport() {
		return this.sockets != null ? this.sockets : this.websockets;
	}

	/**
	 * This and the other required getters unbox their fields. They throw NullPointerException only
	 * on an instance whose field is null, which validate would have rejected.
	 */
	public long getClientSessionConnectTimeoutMillis() {
		return this.clientSessionConnectTimeoutMillis;
	}

	public long getClientSessionReceiveServiceTimeoutMillis() {
		return this.clientSessionReceiveServiceTimeoutMillis;
	}

	public long getPingIntervalMillis() {
		return this.pingIntervalMillis;
	}

	public long getPingCheckIntervalMillis() {
		return this.pingCheckIntervalMillis;
	}

	public long getPingAcceptableDelayMillis() {
		return this.pingAcceptableDelayMillis;
	}

	/**
	 * Same unboxing rule as the numeric getters: throws NullPointerException only if the field was
	 * left null.
	 */
	public boolean useRecyclableSockets() {
		return this.useRecyclableSockets;
	}

	public boolean useRemoteClose() {
		return this.useRemoteClose;
	}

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

	/**
	 * Optional getters hand the nullable field to McOpt.opt, so callers receive an MiOpt wrapper
	 * instead of a raw null.
	 */
	public MiOpt<Long> getInvocationChannelConnectTimeoutMillis() {
		return McOpt.opt(this.invocationChannelConnectTimeoutMillis);
	}

	public MiOpt<Long> getDisposeStubsDelayMillis() {
		return McOpt.opt(this.disposeStubsDelayMillis);
	}

	public MiOpt<Integer> getDisposeStubsBatchSize() {
		return McOpt.opt(this.disposeStubsBatchSize);
	}

	public MiOpt<Long> getInvocationInformErrorTimeoutMillis() {
		return McOpt.opt(this.invocationInformErrorTimeoutMillis);
	}

	public MiOpt<Long> getChannelCreationTimeoutMillis() {
		return McOpt.opt(this.channelCreationTimeoutMillis);
	}

	public MiOpt<Long> getChannelIdleTimeoutMillis() {
		return McOpt.opt(this.channelIdleTimeoutMillis);
	}

	public MiOpt<Long> getChannelDrainTimeoutMillis() {
		return McOpt.opt(this.channelDrainTimeoutMillis);
	}

	public MiOpt<Long> getSessionClockTaskIntervalMillis() {
		return McOpt.opt(this.sessionClockTaskIntervalMillis);
	}

	public MiOpt<Long> getSessionBackgroundTaskIntervalMillis() {
		return McOpt.opt(this.sessionBackgroundTaskIntervalMillis);
	}

	/**
	 * Combines all twenty-two fields, the same set equals compares, so equal instances always hash
	 * equally. A null field adds 0.
	 */
	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier fold. Starting from 1 with a null first field gives 31
		// after one step. int overflow simply wraps, as Java arithmetic defines.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.channelCreationTimeoutMillis == null) ? 0 : this.channelCreationTimeoutMillis.hashCode());
		result = prime * result + ((this.channelDrainTimeoutMillis == null) ? 0 : this.channelDrainTimeoutMillis.hashCode());
		result = prime * result + ((this.channelIdleTimeoutMillis == null) ? 0 : this.channelIdleTimeoutMillis.hashCode());
		result = prime * result
				+ ((this.clientSessionConnectTimeoutMillis == null) ? 0 : this.clientSessionConnectTimeoutMillis.hashCode());
		result = prime * result
				+ ((this.clientSessionReceiveServiceTimeoutMillis == null) ? 0
						: this.clientSessionReceiveServiceTimeoutMillis.hashCode());
		result = prime * result + ((this.disposeStubsBatchSize == null) ? 0 : this.disposeStubsBatchSize.hashCode());
		result = prime * result + ((this.disposeStubsDelayMillis == null) ? 0 : this.disposeStubsDelayMillis.hashCode());
		result = prime * result + ((this.inputBufferSize == null) ? 0 : this.inputBufferSize.hashCode());
		result = prime * result
				+ ((this.invocationChannelConnectTimeoutMillis == null) ? 0
						: this.invocationChannelConnectTimeoutMillis.hashCode());
		result = prime * result
				+ ((this.invocationInformErrorTimeoutMillis == null) ? 0 : this.invocationInformErrorTimeoutMillis.hashCode());
		result = prime * result + ((this.outputBufferSize == null) ? 0 : this.outputBufferSize.hashCode());
		result = prime * result + ((this.pingAcceptableDelayMillis == null) ? 0 : this.pingAcceptableDelayMillis.hashCode());
		result = prime * result + ((this.pingCheckIntervalMillis == null) ? 0 : this.pingCheckIntervalMillis.hashCode());
		result = prime * result + ((this.pingIntervalMillis == null) ? 0 : this.pingIntervalMillis.hashCode());
		result = prime * result
				+ ((this.sessionBackgroundTaskIntervalMillis == null) ? 0 : this.sessionBackgroundTaskIntervalMillis.hashCode());
		result = prime * result + ((this.sessionClockTaskIntervalMillis == null) ? 0 : this.sessionClockTaskIntervalMillis.hashCode());
		// The transport fields contribute through their own hashCode. This keeps hashing
		// consistent with equals, which delegates to their equals.
		result = prime * result + ((this.sockets == null) ? 0 : this.sockets.hashCode());
		result = prime * result + ((this.useCompression == null) ? 0 : this.useCompression.hashCode());
		result = prime * result + ((this.useEncryption == null) ? 0 : this.useEncryption.hashCode());
		result = prime * result + ((this.useRecyclableSockets == null) ? 0 : this.useRecyclableSockets.hashCode());
		result = prime * result + ((this.useRemoteClose == null) ? 0 : this.useRemoteClose.hashCode());
		result = prime * result + ((this.websockets == null) ? 0 : this.websockets.hashCode());
		return result;
	}

	/**
	 * Compares field by field with explicit null handling: two nulls match, and a null against a
	 * value does not. It returns false at the first mismatch, so the order of checks affects only
	 * speed, not the result.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same runtime class. For this final class, that means the other object
		// must be a McDirmiConfiguration.
		if (getClass() != obj.getClass()) {
			return false;
		}
		// The cast is safe because the class check above already passed.
		final McDirmiConfiguration other = (McDirmiConfiguration)obj;
		if (this.channelCreationTimeoutMillis == null) {
			if (other.channelCreationTimeoutMillis != null) {
				return false;
			}
		} else if (!this.channelCreationTimeoutMillis.equals(other.channelCreationTimeoutMillis)) {
			return false;
		}
		if (this.channelDrainTimeoutMillis == null) {
			if (other.channelDrainTimeoutMillis != null) {
				return false;
			}
		} else if (!this.channelDrainTimeoutMillis.equals(other.channelDrainTimeoutMillis)) {
			return false;
		}
		if (this.channelIdleTimeoutMillis == null) {
			if (other.channelIdleTimeoutMillis != null) {
				return false;
			}
		} else if (!this.channelIdleTimeoutMillis.equals(other.channelIdleTimeoutMillis)) {
			return false;
		}
		if (this.clientSessionConnectTimeoutMillis == null) {
			if (other.clientSessionConnectTimeoutMillis != null) {
				return false;
			}
		} else if (!this.clientSessionConnectTimeoutMillis.equals(other.clientSessionConnectTimeoutMillis)) {
			return false;
		}
		if (this.clientSessionReceiveServiceTimeoutMillis == null) {
			if (other.clientSessionReceiveServiceTimeoutMillis != null) {
				return false;
			}
		} else if (!this.clientSessionReceiveServiceTimeoutMillis.equals(other.clientSessionReceiveServiceTimeoutMillis)) {
			return false;
		}
		if (this.disposeStubsBatchSize == null) {
			if (other.disposeStubsBatchSize != null) {
				return false;
			}
		} else if (!this.disposeStubsBatchSize.equals(other.disposeStubsBatchSize)) {
			return false;
		}
		if (this.disposeStubsDelayMillis == null) {
			if (other.disposeStubsDelayMillis != null) {
				return false;
			}
		} else if (!this.disposeStubsDelayMillis.equals(other.disposeStubsDelayMillis)) {
			return false;
		}
		if (this.inputBufferSize == null) {
			if (other.inputBufferSize != null) {
				return false;
			}
		} else if (!this.inputBufferSize.equals(other.inputBufferSize)) {
			return false;
		}
		if (this.invocationChannelConnectTimeoutMillis == null) {
			if (other.invocationChannelConnectTimeoutMillis != null) {
				return false;
			}
		} else if (!this.invocationChannelConnectTimeoutMillis.equals(other.invocationChannelConnectTimeoutMillis)) {
			return false;
		}
		if (this.invocationInformErrorTimeoutMillis == null) {
			if (other.invocationInformErrorTimeoutMillis != null) {
				return false;
			}
		} else if (!this.invocationInformErrorTimeoutMillis.equals(other.invocationInformErrorTimeoutMillis)) {
			return false;
		}
		if (this.outputBufferSize == null) {
			if (other.outputBufferSize != null) {
				return false;
			}
		} else if (!this.outputBufferSize.equals(other.outputBufferSize)) {
			return false;
		}
		if (this.pingAcceptableDelayMillis == null) {
			if (other.pingAcceptableDelayMillis != null) {
				return false;
			}
		} else if (!this.pingAcceptableDelayMillis.equals(other.pingAcceptableDelayMillis)) {
			return false;
		}
		if (this.pingCheckIntervalMillis == null) {
			if (other.pingCheckIntervalMillis != null) {
				return false;
			}
		} else if (!this.pingCheckIntervalMillis.equals(other.pingCheckIntervalMillis)) {
			return false;
		}
		if (this.pingIntervalMillis == null) {
			if (other.pingIntervalMillis != null) {
				return false;
			}
		} else if (!this.pingIntervalMillis.equals(other.pingIntervalMillis)) {
			return false;
		}
		if (this.sessionBackgroundTaskIntervalMillis == null) {
			if (other.sessionBackgroundTaskIntervalMillis != null) {
				return false;
			}
		} else if (!this.sessionBackgroundTaskIntervalMillis.equals(other.sessionBackgroundTaskIntervalMillis)) {
			return false;
		}
		if (this.sessionClockTaskIntervalMillis == null) {
			if (other.sessionClockTaskIntervalMillis != null) {
				return false;
			}
		} else if (!this.sessionClockTaskIntervalMillis.equals(other.sessionClockTaskIntervalMillis)) {
			return false;
		}
		// Transport equality is delegated to the transport's own equals. Because only one of the
		// two fields is set, a sockets configuration never equals a websockets one.
		if (this.sockets == null) {
			if (other.sockets != null) {
				return false;
			}
		} else if (!this.sockets.equals(other.sockets)) {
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
		if (this.useRecyclableSockets == null) {
			if (other.useRecyclableSockets != null) {
				return false;
			}
		} else if (!this.useRecyclableSockets.equals(other.useRecyclableSockets)) {
			return false;
		}
		if (this.useRemoteClose == null) {
			if (other.useRemoteClose != null) {
				return false;
			}
		} else if (!this.useRemoteClose.equals(other.useRemoteClose)) {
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

	/**
	 * Lists every field in declaration order. Unset optional values and, in the no-arg case, all
	 * fields print as "null".
	 */
	@Override
	public String toString() {
		return "McDirmiConfiguration [sockets=" + this.sockets + ", websockets=" + this.websockets
				+ ", clientSessionConnectTimeoutMillis=" + this.clientSessionConnectTimeoutMillis
				+ ", clientSessionReceiveServiceTimeoutMillis=" + this.clientSessionReceiveServiceTimeoutMillis
				+ ", pingIntervalMillis=" + this.pingIntervalMillis + ", pingCheckIntervalMillis=" + this.pingCheckIntervalMillis
				+ ", pingAcceptableDelayMillis=" + this.pingAcceptableDelayMillis + ", useRecyclableSockets=" + this.useRecyclableSockets
				+ ", useRemoteClose=" + this.useRemoteClose + ", useEncryption=" + this.useEncryption + ", useCompression="
				+ this.useCompression + ", inputBufferSize=" + this.inputBufferSize + ", outputBufferSize=" + this.outputBufferSize
				+ ", invocationChannelConnectTimeoutMillis=" + this.invocationChannelConnectTimeoutMillis + ", disposeStubsDelayMillis="
				+ this.disposeStubsDelayMillis + ", disposeStubsBatchSize=" + this.disposeStubsBatchSize + ", invocationInformErrorTimeoutMillis="
				+ this.invocationInformErrorTimeoutMillis + ", channelCreationTimeoutMillis=" + this.channelCreationTimeoutMillis
				+ ", channelIdleTimeoutMillis=" + this.channelIdleTimeoutMillis + ", channelDrainTimeoutMillis=" + this.channelDrainTimeoutMillis
				+ ", sessionClockTaskIntervalMillis=" + this.sessionClockTaskIntervalMillis + ", sessionBackgroundTaskIntervalMillis="
				+ this.sessionBackgroundTaskIntervalMillis + "]";
	}

	/**
	 * Required values are fixed in the constructor and cannot change. Optional values start null
	 * and are set by chained calls. A builder can call build more than once, and each call creates
	 * and validates a new instance from its current state.
	 */
	public static final class Builder {

		/**
		 * The transport is stored unchecked here. Its subtype is checked only when build calls the
		 * configuration's constructor.
		 */
		private final McTransport transport;
		private final long clientSessionConnectTimeoutMillis;
		private final long clientSessionReceiveServiceTimeoutMillis;
		private final long pingIntervalMillis;
		private final long pingCheckIntervalMillis;
		private final long pingAcceptableDelayMillis;
		private final boolean useRecyclableSockets;
		private final boolean useRemoteClose;
		private final boolean useEncryption;
		private final boolean useCompression;
		private final int inputBufferSize;
		private final int outputBufferSize;

		/**
		 * Non-final so the chained setters can assign them. Each stays null until its setter is
		 * called.
		 */
		private Long invocationChannelConnectTimeoutMillis;
		private Long disposeStubsDelayMillis;
		private Integer disposeStubsBatchSize;
		private Long invocationInformErrorTimeoutMillis;

		private Long channelCreationTimeoutMillis;
		private Long channelIdleTimeoutMillis;
		private Long channelDrainTimeoutMillis;

		private Long sessionClockTaskIntervalMillis;
		private Long sessionBackgroundTaskIntervalMillis;

		/**
		 * Takes no optional values. Nothing is checked here; bad required values surface only when
		 * build runs validate.
		 */
		public Builder(
				final McTransport transport,
				final long clientSessionConnectTimeoutMillis, final long clientSessionReceiveServiceTimeoutMillis,
				final long pingIntervalMillis, final long pingCheckIntervalMillis, final long pingAcceptableDelayMillis,
				final boolean useRecyclableSockets, final boolean useRemoteClose, final boolean useEncryption,
				final boolean useCompression, final int inputBufferSize, final int outputBufferSize) {
			this.transport = transport;
			this.clientSessionConnectTimeoutMillis = clientSessionConnectTimeoutMillis;
			this.clientSessionReceiveServiceTimeoutMillis = clientSessionReceiveServiceTimeoutMillis;
			this.pingIntervalMillis = pingIntervalMillis;
			this.pingCheckIntervalMillis = pingCheckIntervalMillis;
			this.pingAcceptableDelayMillis = pingAcceptableDelayMillis;
			this.useRecyclableSockets = useRecyclableSockets;
			this.useRemoteClose = useRemoteClose;
			this.useEncryption = useEncryption;
			this.useCompression = useCompression;
			this.inputBufferSize = inputBufferSize;
			this.outputBufferSize = outputBufferSize;
		}

		/**
		 * Each setter takes a primitive, so an optional value can be set but never reset to null
		 * through the builder. Calling a setter twice keeps the last value. It returns this for
		 * chaining.
		 */
		public Builder invocationChannelConnectTimeoutMillis(final long newInvocationChannelConnectTimeoutMillis) {
			this.invocationChannelConnectTimeoutMillis = newInvocationChannelConnectTimeoutMillis;
			return this;
		}

		/**
		 * Same pattern: store the boxed value and return this. A zero or negative value is
		 * accepted now but fails validate in build.
		 */
		public Builder disposeStubsDelayMillis(final long newDisposeStubsDelayMillis) {
			this.disposeStubsDelayMillis = newDisposeStubsDelayMillis;
			return this;
		}

		/**
		 * The batch size is stored as an Integer. For example, disposeStubsBatchSize(0) is kept
		 * here, then rejected by validate during build.
		 */
		public Builder disposeStubsBatchSize(final int newDisposeStubsBatchSize) {
			this.disposeStubsBatchSize = newDisposeStubsBatchSize;
			return this;
		}

		public Builder invocationInformErrorTimeoutMillis(final long newInvocationInformErrorTimeoutMillis) {
			this.invocationInformErrorTimeoutMillis = newInvocationInformErrorTimeoutMillis;
			return this;
		}

		/**
		 * The channel setters follow the same store-and-return pattern, with range checking left
		 * to build.
		 */
		public Builder channelCreationTimeoutMillis(final long newChannelCreationTimeoutMillis) {
			this.channelCreationTimeoutMillis = newChannelCreationTimeoutMillis;
			return this;
		}

		public Builder channelIdleTimeoutMillis(final long newChannelIdleTimeoutMillis) {
			this.channelIdleTimeoutMillis = newChannelIdleTimeoutMillis;
			return this;
		}

		public Builder channelDrainTimeoutMillis(final long newChannelDrainTimeoutMillis) {
			this.channelDrainTimeoutMillis = newChannelDrainTimeoutMillis;
			return this;
		}

		/**
		 * The session interval setters are also stored unchecked until build.
		 */
		public Builder sessionClockTaskIntervalMillis(final long newSessionClockTaskIntervalMillis) {
			this.sessionClockTaskIntervalMillis = newSessionClockTaskIntervalMillis;
			return this;
		}

		public Builder sessionBackgroundTaskIntervalMillis(final long newSessionBackgroundTaskIntervalMillis) {
			this.sessionBackgroundTaskIntervalMillis = newSessionBackgroundTaskIntervalMillis;
			return this;
		}

		/**
		 * The argument order must match the private constructor exactly. Because many neighbouring
		 * parameters share a type, swapped arguments would still compile but would store values in
		 * the wrong fields.
		 */
		public McDirmiConfiguration build() {
			final McDirmiConfiguration dirmiConfiguration = new McDirmiConfiguration(
					this.transport,
					this.clientSessionConnectTimeoutMillis,
					this.clientSessionReceiveServiceTimeoutMillis,
					this.pingIntervalMillis,
					this.pingCheckIntervalMillis,
					this.pingAcceptableDelayMillis,
					this.useRecyclableSockets,
					this.useRemoteClose,
					this.useEncryption,
					this.useCompression,
					this.inputBufferSize,
					this.outputBufferSize,
					this.invocationChannelConnectTimeoutMillis,
					this.disposeStubsDelayMillis,
					this.disposeStubsBatchSize,
					this.invocationInformErrorTimeoutMillis,
					this.channelCreationTimeoutMillis,
					this.channelIdleTimeoutMillis,
					this.channelDrainTimeoutMillis,
					this.sessionClockTaskIntervalMillis,
					this.sessionBackgroundTaskIntervalMillis);
			// Validation runs before the instance is returned, so a caller only ever receives a
			// configuration that passed every check. Otherwise the McAssert failure reaches the
			// caller of build.
			dirmiConfiguration.validate();
			return dirmiConfiguration;
		}

	}
}
