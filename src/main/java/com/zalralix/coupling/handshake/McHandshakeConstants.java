/*
 * Holds the URI path parts and JSON property names shared by the handshake reader, the writer and
 * the configuration adapters, so parsing and writing use the same keys.
 */
package com.zalralix.coupling.handshake;

public final class McHandshakeConstants {
	public static final String HANDSHAKE_SERVER_CONTEXT_PATH = "/handshake";
	public static final String HANDSHAKE_VERSION_1_IDENTIFIER = "/1";
	/**
	 * Concatenates to "/handshake/1/", the path prefix for version 1 of the handshake service.
	 */
	public static final String HANDSHAKE_SERVICE_API_VERSION_1_CANONICAL_URI_PATH_PART = HANDSHAKE_SERVER_CONTEXT_PATH + HANDSHAKE_VERSION_1_IDENTIFIER + "/";

	// Handshake construction constants
	public static final String P2_CONFIGURATION_PROPERTY_NAME = "p2";
	public static final String UPDATE_SITES_LIST_PROPERTY_NAME = "updateSites";
	public static final String NON_VERSIONED_UPDATE_SITE_PREFIXES_LIST_PROPERTY_NAME = "nonVersionedUpdateSitePrefixes";
	public static final String MUXRMI_CONFIGURATION_PROPERTY_NAME = "muxrmi";
	public static final String VERSION_CONFIGURATION_PROPERTY_NAME = "version";
	public static final String INSTALLATION_CONFIGURATION_PROPERTY_NAME = "installation";
	public static final String DATABASES_CONFIGURATION_PROPERTY_NAME = "databases";
	public static final String COMPANY_CONFIGURATION_PROPERTY_NAME = "company";
	public static final String SHORTNAME_CONFIGURATION_PROPERTY_NAME = "shortname";
	public static final String SHOW_INSTALL_AND_UPDATE_WARNING = "showInstallAndUpdateWarning";


	/**
	 * Private so the class cannot be instantiated; it only holds constants.
	 */
	private McHandshakeConstants() {
	}
}
