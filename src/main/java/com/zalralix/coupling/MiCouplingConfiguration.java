/*
 * Read-only getters for coupling settings: a list of update site URIs, a dictionary configuration,
 * the current version and a version compatibility rule.
 */
package com.zalralix.coupling;

import com.zalralix.api.configuration.coupling.MiDictionaryConfiguration;
import com.zalralix.api.version.MiCompatibilityRule;
import com.zalralix.api.version.MiVersion;
import com.zalralix.util.typesafe.MiList;

import java.net.URI;

public interface MiCouplingConfiguration {

	MiList<URI> getUpdateSites();

	MiDictionaryConfiguration getDictionaryConfiguration();

	MiVersion getCurrentVersion();

	MiCompatibilityRule getCompatibilityRule();
}
