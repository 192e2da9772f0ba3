package com.zalralix.server.security;

import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Stand-in for the application server's login-rule configuration: one JAAS entry for the login
 * rule ZalralixLogin, requiring McUserListLoginModule. Registered as a
 * javax.security.auth.login.Configuration service (META-INF/services), where McLoginModules
 * finds it.
 */
public class McLoginRuleConfiguration extends Configuration {

	private static final String LOGIN_RULE = "ZalralixLogin";

	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
		if (!LOGIN_RULE.equals(name)) {
			return null;
		}
		return new AppConfigurationEntry[] {
				new AppConfigurationEntry(McUserListLoginModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of()) };
	}
}
