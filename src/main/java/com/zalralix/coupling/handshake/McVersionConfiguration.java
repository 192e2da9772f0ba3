/*
 * Carries the server version and the client compatibility ranges through the handshake as strings.
 * McBuilder turns an MiVersion and MiCompatibilityRule objects into their string dumps, and the
 * getters parse those strings back into new objects on each call. Storing strings keeps equals and
 * hashCode on plain string values.
 */
package com.zalralix.coupling.handshake;

import com.zalralix.api.version.McCompatibilityRule;
import com.zalralix.api.version.McVersion;
import com.zalralix.api.version.McVersionRange;
import com.zalralix.api.version.MiCompatibilityRule;
import com.zalralix.api.version.MiVersion;
import com.zalralix.api.version.MiVersionRange;
import com.zalralix.util.MiBuilder;

import java.util.ArrayList;
import java.util.List;

public final class McVersionConfiguration {

	public final static class McBuilder implements MiBuilder<McVersionConfiguration> {
		private final String currentVersion;
		private final List<String> allowed;
		private final List<String> denied;

		{
			this.allowed = new ArrayList<String>();
			this.denied = new ArrayList<String>();
		}

		public McBuilder(final MiVersion currentVersion) {
			this.currentVersion =currentVersion.dumpAsVersionString();
		}

		/**
		 * Can be called repeatedly; ranges from each rule are appended, duplicates included,
		 * keeping allowed and denied ranges in separate lists.
		 */
		public McBuilder compatibility(final MiCompatibilityRule rule) {
			for (final MiVersionRange versionRange : rule.getCompatibleRanges()) {
				this.allowed.add(versionRange.dumpAsVersionRangeString());
			}
			for (final MiVersionRange versionRange : rule.getIncompatibleRanges()) {
				this.denied.add(versionRange.dumpAsVersionRangeString());
			}
			return this;
		}

		@Override
		public McVersionConfiguration build() {
			// Passes the builder's own lists, not copies, so compatibility() calls made after
			// build() also change the built configuration.
			return new McVersionConfiguration(this.currentVersion, this.allowed, this.denied);
		}

	}

	private final String serverVersion;
	private final List<String> allowedClientVersions;
	private final List<String> deniedClientVersions;

	private McVersionConfiguration(final String currentVersion, final List<String> allowed, final List<String> denied) {
		this.serverVersion =currentVersion;
		this.allowedClientVersions =allowed;
		this.deniedClientVersions =denied;
	}

	/**
	 * Parses the stored string on each call, so every call returns a new version object.
	 */
	public MiVersion getServerVersion() {
		return McVersion.McBuilder.parse(this.serverVersion);
	}

	/**
	 * Rebuilds the rule on each call, supporting allowed ranges first and then desupporting denied
	 * ones, in the order the builder collected them.
	 */
	public MiCompatibilityRule getCompatibilityRule() {
		final McCompatibilityRule.McBuilder builder = new McCompatibilityRule.McBuilder();

		for (final String allow : this.allowedClientVersions) {
			builder.support(McVersionRange.parse(allow));
		}

		for (final String deny : this.deniedClientVersions) {
			builder.desupport(McVersionRange.parse(deny));
		}

		return builder.build();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the three lists and the version string with the usual multiply-by-31 scheme,
		// treating null as 0 like equals does.
		result = (prime * result) + ((this.allowedClientVersions == null) ? 0 : this.allowedClientVersions.hashCode());
		result = (prime * result) + ((this.serverVersion == null) ? 0 : this.serverVersion.hashCode());
		result = (prime * result) + ((this.deniedClientVersions == null) ? 0 : this.deniedClientVersions.hashCode());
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
		final McVersionConfiguration other = (McVersionConfiguration) obj;
		if (this.allowedClientVersions == null) {
			if (other.allowedClientVersions != null) {
				return false;
			}
		} else if (!this.allowedClientVersions.equals(other.allowedClientVersions)) {
			return false;
		}
		if (this.serverVersion == null) {
			if (other.serverVersion != null) {
				return false;
			}
		} else if (!this.serverVersion.equals(other.serverVersion)) {
			return false;
		}
		if (this.deniedClientVersions == null) {
			if (other.deniedClientVersions != null) {
				return false;
			}
		} else if (!this.deniedClientVersions.equals(other.deniedClientVersions)) {
			return false;
		}
		return true;
	}

}
