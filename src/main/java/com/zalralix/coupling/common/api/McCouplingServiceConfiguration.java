/*
 * Holds the coupling service configuration: update sites, dictionary configuration, current
 * version and compatibility rule. Instances are built only through McBuilder, whose fields start
 * as an empty site list, McDictionaryConfiguration.EMPTY, an undefined version and a default
 * compatibility rule, so any value never set keeps that default. The constructor takes the
 * builder's site list object itself, so sites added later through the same builder also appear in
 * configurations it has already built. Because it is Serializable, every field value must be
 * serializable for an instance to be written out.
 */
package com.zalralix.coupling.common.api;

import com.zalralix.api.configuration.coupling.McDictionaryConfiguration;
import com.zalralix.api.configuration.coupling.MiDictionaryConfiguration;
import com.zalralix.api.version.McCompatibilityRule;
import com.zalralix.api.version.McVersion;
import com.zalralix.api.version.MiCompatibilityRule;
import com.zalralix.api.version.MiVersion;
import com.zalralix.coupling.MiCouplingConfiguration;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;
import java.net.URI;

public final class McCouplingServiceConfiguration implements MiCouplingConfiguration, Serializable {

	private static final long serialVersionUID = -4053073955425667457L;

	private final MiList<URI> updateSites;
	private final MiDictionaryConfiguration dictionaries;
	private final MiVersion currentVersion;
	private final MiCompatibilityRule compatibilityRule;

	/**
	 * The setters can be called in any order and return the builder so calls can be chained; build
	 * may be called more than once.
	 */
	public static class McBuilder implements MiBuilder<MiCouplingConfiguration> {

		private final MiList<URI> updateSites = McTypeSafe.createArrayList();
		private MiDictionaryConfiguration dictionaries = McDictionaryConfiguration.EMPTY;
		private MiVersion currentVersion = McVersion.McBuilder.undefined();
		private MiCompatibilityRule compatibilityRule = new McCompatibilityRule.McBuilder().build();

		/**
		 * Appends rather than replaces, so repeated calls add up.
		 */
		public McBuilder addUpdateSites(final MiList<URI> theUpdateSites) {
			updateSites.addAll(theUpdateSites);
			return this;
		}

		/**
		 * Replaces the EMPTY default outright; nothing merges it with an earlier value.
		 */
		public McBuilder setDictionaryConfiguration(final MiDictionaryConfiguration dictionaryConfiguration) {
			dictionaries = dictionaryConfiguration;
			return this;
		}

		public McBuilder currentVersion(final MiVersion newCurrentVersion) {
			currentVersion = newCurrentVersion;
			return this;
		}

		public McBuilder compatibilityRule(final MiCompatibilityRule newCompatibilityRule) {
			compatibilityRule = newCompatibilityRule;
			return this;
		}

		@Override
		public MiCouplingConfiguration build() {
			return new McCouplingServiceConfiguration(this);
		}

	}

	/**
	 * Copies references from the builder, so the site list stays shared with the builder rather
	 * than copied.
	 */
	private McCouplingServiceConfiguration(final McBuilder builder) {
		updateSites = builder.updateSites;
		dictionaries = builder.dictionaries;
		currentVersion = builder.currentVersion;
		compatibilityRule = builder.compatibilityRule;
	}

	@Override
	public MiList<URI> getUpdateSites() {
		// Returns the stored list itself, so changes made by the caller show up in this
		// configuration.
		return updateSites;
	}

	@Override
	public MiDictionaryConfiguration getDictionaryConfiguration() {
		return dictionaries;
	}

	@Override
	public MiVersion getCurrentVersion() {
		return currentVersion;
	}

	@Override
	public MiCompatibilityRule getCompatibilityRule() {
		return compatibilityRule;
	}

}
