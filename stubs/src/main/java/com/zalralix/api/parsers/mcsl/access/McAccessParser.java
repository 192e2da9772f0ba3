package com.zalralix.api.parsers.mcsl.access;

import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.data.datavalue.MiLiteralName;
import com.zalralix.api.parsers.common.McXmlReader;
import com.zalralix.api.parsers.mcsl.McCouplingServiceConfigurationSpec;
import com.zalralix.api.parsers.mcsl.MiCouplingServiceConfigurationSpec;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's workspace access rules parser. The Access block of a
 * coupling configuration lists workspaces with the user groups allowed to open them:
 * {@code <Access><Workspace name="W"><Allow group="G"/></Workspace></Access>}. A workspace with
 * rules is open to the groups they allow (rules from several files add up); a workspace without
 * rules is open to every group.
 */
public final class McAccessParser {

	private McAccessParser() {
		// static parser
	}

	public static MiWorkspaceAccessChecker parse(final MiCouplingServiceConfigurationSpec spec) throws Exception {
		final Map<MiKey, Set<MiLiteralName>> allowedGroups = new HashMap<>();
		for (final Element configuration : ((McCouplingServiceConfigurationSpec) spec).getConfigurations()) {
			for (final Element access : McXmlReader.children(configuration, "Access")) {
				for (final Element workspace : McXmlReader.children(access, "Workspace")) {
					final Set<MiLiteralName> groups = allowedGroups.computeIfAbsent(McKey.key(workspace.getAttribute("name")), k -> new HashSet<>());
					for (final Element allow : McXmlReader.children(workspace, "Allow")) {
						groups.add(McLiteralName.create(allow.getAttribute("group")));
					}
				}
			}
		}
		return new McAccessChecker(allowedGroups);
	}

	private static final class McAccessChecker implements MiWorkspaceAccessChecker {
		private final Map<MiKey, Set<MiLiteralName>> allowedGroups;

		McAccessChecker(final Map<MiKey, Set<MiLiteralName>> allowedGroups) {
			this.allowedGroups = allowedGroups;
		}

		@Override
		public boolean hasAccess(final Iterable<MiLiteralName> userGroups, final MiKey workspace) {
			final Set<MiLiteralName> allowed = allowedGroups.get(workspace);
			if (allowed == null) {
				return true;
			}
			for (final MiLiteralName group : userGroups) {
				if (allowed.contains(group)) {
					return true;
				}
			}
			return false;
		}
	}
}
