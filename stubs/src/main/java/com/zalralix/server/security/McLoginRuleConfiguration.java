package com.zalralix.server.security;

import java.util.Map;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Stand-in for the application server's login-rule configuration: one JAAS entry per login rule
 * (entry name = rule name), each requiring McUserListLoginModule. Registered as a
 * javax.security.auth.login.Configuration service (META-INF/services), where McLoginModules
 * finds it.
 */
public class McLoginRuleConfiguration extends Configuration {

	public static final String ZALRALIX_LOGIN = "ZalralixLogin";

	private static final Set<String> LOGIN_RULES = Set.of(ZALRALIX_LOGIN);

	@Override
	public AppConfigurationEntry[] getAppConfigurationEntry(final String name) {
		if (!LOGIN_RULES.contains(name)) {
			return null;
		}
		return new AppConfigurationEntry[] {
				new AppConfigurationEntry(McUserListLoginModule.class.getName(), AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of()) };
	}
}
