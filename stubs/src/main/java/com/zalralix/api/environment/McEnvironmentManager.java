package com.zalralix.api.environment;

import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.server.security.McUserStore;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;

/**
 * Stand-in for the application server's user environments: the user's groups from the user store
 * (users.csv) at "user.groups.GroupName" as McPopupDataValue of popup type GroupNameType; without
 * a user principal an McError at "#error". Cached by a copy of the subject's principal set.
 */
public final class McEnvironmentManager {

	private static final String USER_GROUPS_PATH = "user.groups.GroupName";
	private static final MiKey GROUP_POPUP_TYPE = McKey.key("GroupNameType");
	private static final String ERROR_PATH = "#error";

	private static final Map<Set<Principal>, MiEnvironment> ENVIRONMENTS = new ConcurrentHashMap<>();

	private McEnvironmentManager() {
	}

	/**
	 * @return the environment of the subject the current code runs as
	 */
	public static MiEnvironment getEnvironment() {
		return getEnvironment(McJaasUtil.getSubject());
	}

	public static MiEnvironment getEnvironment(final Subject subject) {
		return ENVIRONMENTS.computeIfAbsent(new HashSet<>(subject.getPrincipals()), principals -> createEnvironment(subject));
	}

	/**
	 * Drops the cached environment, so the next lookup builds it again.
	 */
	public static void removeEnvironment(final Subject subject) {
		ENVIRONMENTS.remove(new HashSet<>(subject.getPrincipals()));
	}

	private static MiEnvironment createEnvironment(final Subject subject) {
		final MiOpt<McZalralixUserPrincipal> principal = McJaasUtil.getOptPrincipal(subject, McZalralixUserPrincipal.class);
		if (principal.isNone()) {
			final String description = "No user is logged in.";
			return McEnvironment.create(Map.of(ERROR_PATH, List.of(McError.create(description))), description);
		}
		final List<McPopupDataValue> groups = new ArrayList<>();
		for (final String group : McUserStore.get().getGroups(principal.get().getName())) {
			groups.add(McPopupDataValue.create(GROUP_POPUP_TYPE, McLiteralName.create(group)));
		}
		return McEnvironment.create(Map.of(USER_GROUPS_PATH, groups), null);
	}
}
