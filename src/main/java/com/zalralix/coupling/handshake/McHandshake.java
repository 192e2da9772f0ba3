/*
 * Immutable bundle of the sections a handshake carries: P2 update settings, MuxRMI protocol
 * settings, version data and installed application data, plus a socket setting that only exists
 * locally. A custom Gson deserializer reads each named section separately, and any section that
 * fails is logged and dropped, so one bad part does not abort the whole handshake. No serializer
 * is registered for this class, so writing uses Gson's reflective field handling under the
 * @SerializedName names. Callers read the sections through MiOpt getters, which are empty when a
 * section was absent, unreadable or never set.
 */
package com.zalralix.coupling.handshake;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McHandshake {

	private enum Deserializer implements JsonDeserializer<McHandshake> {
		INSTANCE;

		@Override
		public McHandshake deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Input that is not a JSON object yields the shared empty handshake, with every
			// section unset.
			if (json.isJsonObject()) {
				JsonObject jsonObject = json.getAsJsonObject();
				// Each section is looked up by its constant property name; get returns null for a
				// missing property, and each helper turns that into an unset section.
				return new McHandshake(p2(jsonObject.get(McHandshakeConstants.P2_CONFIGURATION_PROPERTY_NAME), context),
						protocol(jsonObject, context),
						version(jsonObject.get(McHandshakeConstants.VERSION_CONFIGURATION_PROPERTY_NAME), context),
						application(jsonObject.get(McHandshakeConstants.INSTALLATION_CONFIGURATION_PROPERTY_NAME), context));
			}
			return McHandshake.empty();
		}

		/**
		 * Deserializing through the context means the McP2Configuration adapter registered on the
		 * reader's Gson is used. Any Throwable, errors included, is logged and the section becomes
		 * null. The other three helpers follow the same pattern.
		 */
		private McP2Configuration p2(JsonElement p2Configuration, JsonDeserializationContext context) {
			if (p2Configuration != null) {
				try {
					return context.deserialize(p2Configuration, McP2Configuration.class);
				}
				catch (Throwable t) {
					if (logger.isErrorEnabled()) {
						logger.error("Could not read P2 configuration from handshake", t);
					}
					return null;
				}
			}
			return null;
		}

		/**
		 * The result is typed as the base protocol class, and the constructor narrows it back to
		 * McMuxRMIConfiguration.
		 */
		private McProtocolConfiguration protocol(final JsonObject jsonObject, final JsonDeserializationContext context) {
			// for now we only support MuxRMI, so only try to lookup that
			return rpc(jsonObject.get(McHandshakeConstants.MUXRMI_CONFIGURATION_PROPERTY_NAME), context);
		}

		private McMuxRMIConfiguration rpc(final JsonElement rpcConfiguration, final JsonDeserializationContext context) {
			if (rpcConfiguration != null) {
				try {
					return context.deserialize(rpcConfiguration, McMuxRMIConfiguration.class);
				}
				catch (Throwable t) {
					if (logger.isErrorEnabled()) {
						logger.error("Could not read RPC configuration from handshake", t);
					}
					return null;
				}
			}
			return null;
		}

		private McVersionConfiguration version(final JsonElement versionConfiguration, final JsonDeserializationContext context) {
			if (versionConfiguration != null) {
				try {
					return context.deserialize(versionConfiguration, McVersionConfiguration.class);
				}
				catch (Throwable t) {
					if (logger.isErrorEnabled()) {
						logger.error("Could not read Version configuration from handshake", t);
					}
					return null;
				}
			}
			return null;
		}

		/**
		 * Goes through the McApplicationConfiguration deserializer registered on the reader, so a
		 * non-array databases value there gives an empty database list rather than an unset
		 * section.
		 */
		private McApplicationConfiguration application(final JsonElement applicationConfiguration, final JsonDeserializationContext context) {
			if (applicationConfiguration != null) {
				try {
					return context.deserialize(applicationConfiguration, McApplicationConfiguration.class);
				}
				catch (Throwable t) {
					if (logger.isErrorEnabled()) {
						logger.error("Could not read Application configuration from handshake", t);
					}
					return null;
				}
			}
			return null;
		}
	}

	/**
	 * Only the socket section is set, for the given port; every other getter returns an empty
	 * option.
	 */
	public static McHandshake forSocketConnection(final int port) {
		return new McHandshake(new McSocketConfiguration(port));
	}

	private final static Logger logger = LoggerFactory.getLogger(McHandshake.class);

	static JsonDeserializer<McHandshake> deserializer() {
		return Deserializer.INSTANCE;
	}

	/**
	 * All five sections are null; returned by empty() and by the deserializer for non-object
	 * input.
	 */
	private static final McHandshake EMPTY = new McHandshake();

	public static McHandshake empty() {
		return McHandshake.EMPTY;
	}

	@SerializedName(McHandshakeConstants.P2_CONFIGURATION_PROPERTY_NAME)
	private final McP2Configuration p2;

	@SerializedName(McHandshakeConstants.MUXRMI_CONFIGURATION_PROPERTY_NAME)
	private final McMuxRMIConfiguration muxrmi;

	/**
	 * Set only through forSocketConnection; the custom deserializer never fills it.
	 */
	@Expose(serialize = false, deserialize = false)
	private final McSocketConfiguration socket;

	@SerializedName(McHandshakeConstants.VERSION_CONFIGURATION_PROPERTY_NAME)
	private final McVersionConfiguration version;

	@SerializedName(McHandshakeConstants.INSTALLATION_CONFIGURATION_PROPERTY_NAME)
	private final McApplicationConfiguration application;

	private McHandshake() {
		this.p2 = null;
		this.muxrmi = null;
		this.socket = null;
		this.version = null;
		this.application = null;
	}

	private McHandshake(final McSocketConfiguration socket) {
		this.p2 = null;
		this.muxrmi = null;
		this.socket = socket;
		this.version = null;
		this.application = null;
	}

	private McHandshake(final McP2Configuration p2, final McProtocolConfiguration protocol, final McVersionConfiguration version,
			final McApplicationConfiguration application) {
		this.p2 = p2;
		// The protocol is narrowed to McMuxRMIConfiguration, and getElse(null) leaves muxrmi null
		// whenever castOpt yields no value.
		this.muxrmi = McClassUtil.castOpt(McMuxRMIConfiguration.class, protocol).getElse(null);
		this.socket = null;
		this.version = version;
		this.application = application;
	}

	public MiOpt<McP2Configuration> getP2Configuration() {
		return McOpt.opt(this.p2);
	}

	/**
	 * Reports "muxrmi" whenever a MuxRMI section is present and the undefined key otherwise,
	 * because MuxRMI is the only protocol this class can hold.
	 */
	public MiKey getRemoteProtocolKey() {
		if (this.muxrmi != null) {
			return McKey.key("muxrmi");
		}
		return McKey.undefined();
	}

	public MiOpt<McMuxRMIConfiguration> getMuxRMIConfiguration() {
		return McOpt.opt(this.muxrmi);
	}

	public MiOpt<McSocketConfiguration> getSocketConfiguration() {
		return McOpt.opt(this.socket);
	}

	public MiOpt<McVersionConfiguration> getVersionConfiguration() {
		return McOpt.opt(this.version);
	}

	public MiOpt<McApplicationConfiguration> getApplicationConfiguration() {
		return McOpt.opt(this.application);
	}

	/**
	 * Hashes the same four fields that equals compares. The application section is left out of
	 * both, so handshakes that differ only in installed databases are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.muxrmi == null ? 0 : this.muxrmi.hashCode());
		result = prime * result + (this.p2 == null ? 0 : this.p2.hashCode());
		result = prime * result + (this.socket == null ? 0 : this.socket.hashCode());
		result = prime * result + (this.version == null ? 0 : this.version.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		final McHandshake other = (McHandshake) obj;
		if (this.muxrmi == null) {
			if (other.muxrmi != null)
				return false;
		} else if (!this.muxrmi.equals(other.muxrmi))
			return false;
		if (this.p2 == null) {
			if (other.p2 != null)
				return false;
		} else if (!this.p2.equals(other.p2))
			return false;
		if (this.socket == null) {
			if (other.socket != null)
				return false;
		} else if (!this.socket.equals(other.socket))
			return false;
		if (this.version == null) {
			if (other.version != null)
				return false;
		} else if (!this.version.equals(other.version))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "McHandshake [" +
				"p2=" + this.p2 +
				", muxrmi=" + this.muxrmi +
				", socket=" + this.socket +
				", version=" + this.version +
				"]";
	}

	/**
	 * Fields start null and each setter overwrites the previous value. build passes them to the
	 * four-argument constructor, so a built handshake never has a socket section.
	 */
	public final static class Builder {

		private McP2Configuration p2;
		private McMuxRMIConfiguration muxrmi;
		private McVersionConfiguration version;
		private McApplicationConfiguration application;

		public Builder p2(final McP2Configuration newP2) {
			this.p2 = newP2;
			return this;
		}

		public Builder muxrmi(final McMuxRMIConfiguration newRpc) {
			this.muxrmi = newRpc;
			return this;
		}

		public Builder version(final McVersionConfiguration newVersion) {
			this.version = newVersion;
			return this;
		}

		public Builder application(McApplicationConfiguration newApplication) {
			this.application = newApplication;
			return this;
		}

		public McHandshake build() {
			return new McHandshake(this.p2, this.muxrmi, this.version, this.application);
		}
	}
}
