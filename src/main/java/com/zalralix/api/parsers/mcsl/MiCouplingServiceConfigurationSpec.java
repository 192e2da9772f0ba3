package com.zalralix.api.parsers.mcsl;

/**
 * The coupling service configuration (MCSL files), as read by the configuration parsers.
 */
public interface MiCouplingServiceConfigurationSpec {
}
