/*
 * Builds one shared workspace access checker from the coupling configuration files, and reads the
 * current user's groups from the environment. The checker is created lazily through INSTANCE: the
 * initializer gets the caching resource provider, loads the coupling configuration files, builds a
 * configuration spec from them and parses the access rules out of it. getUserGroups reads the
 * popup values under the user group environment path and fails with the collected environment
 * errors when there are none. Otherwise it returns a view that checks each value's popup type only
 * as iteration reaches it.
 */
package com.zalralix.coupling.workspace.local;

import com.zalralix.api.McCallException;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.api.cache.McCachingResourceProvider;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.MiLiteralName;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.parsers.mcsl.McCouplingServiceConfigurationSpec;
import com.zalralix.api.parsers.mcsl.MiCouplingServiceConfigurationSpec;
import com.zalralix.api.parsers.mcsl.access.McAccessParser;
import com.zalralix.api.parsers.mcsl.access.MiWorkspaceAccessChecker;
import com.zalralix.coupling.common.api.McCouplingConfigurationUtil;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McLazyReference;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiLazyReference;
import com.zalralix.util.MiReference;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Iterator;

public final class McWorkspaceAccessUtil {

	private static final String USER_GROUPS_ENVIRONMENT_PATH = "user.groups.GroupName";
	private static final String USER_GROUP_POPUP_TYPE = "GroupNameType";

	/**
	 * Runs when INSTANCE is first read; any exception thrown while loading, building or parsing is
	 * rethrown wrapped in McError, so getAccessChecker callers see that error instead of the
	 * original exception type.
	 */
	private static final class McAccessCheckerInitializer implements MiReference.MiInitializer<MiWorkspaceAccessChecker> {
		@Override
		public MiWorkspaceAccessChecker initialize() {
			try {
				final MiResourceProvider resourceProvider = McCachingResourceProvider.getResourceProvider();
				final MiList<McFileResource> fileResources = getCouplingConfiguration(resourceProvider);
				final MiCouplingServiceConfigurationSpec configurationSpec = McCouplingServiceConfigurationSpec.create(fileResources);
				return McAccessParser.parse(configurationSpec);
			} catch (final Exception e) {
				throw McError.create(e);
			}
		}
	}

	/**
	 * Shared by all callers; the configuration is read when the checker is first requested, not
	 * when this class is loaded.
	 */
	private static final MiLazyReference<MiWorkspaceAccessChecker> INSTANCE = McLazyReference.create(new McAccessCheckerInitializer());

	/**
	 * Public so other code can load the same coupling configuration files through a provider of
	 * its own choosing.
	 */
	public static MiList<McFileResource> getCouplingConfiguration(final MiResourceProvider resourceProvider) throws McCallException {
		return McCouplingConfigurationUtil.getCouplingConfigurationFiles(resourceProvider);
	}

	private McWorkspaceAccessUtil() {
		// utility class
	}

	/**
	 * Repeated calls go through the same lazy reference, so the access rules are parsed from the
	 * configuration on first use rather than on every call.
	 */
	public static MiWorkspaceAccessChecker getAccessChecker() {
		return INSTANCE.get();
	}

	public static Iterable<MiLiteralName> getUserGroups() {
		final MiEnvironment userEnvironment = McEnvironmentManager.getEnvironment();
		final MiEnvironment environment = userEnvironment.getEnvironment(USER_GROUPS_ENVIRONMENT_PATH);
		final MiSet<McPopupDataValue> userGroups = environment.getValues(McPopupDataValue.class);

		// An empty set is an error rather than an empty result: the message gathers every McError
		// stored under the "#error" sub-environment plus the environment's error descriptions
		// (nothing is appended when there are none), so the failure says why the groups are
		// missing.
		if (userGroups.isEmpty()) {
			final StringBuilder builder = new StringBuilder("No user groups defined in the environment.");
			final MiEnvironment errorEnvironment = userEnvironment.getEnvironment("#error");
			for (final McError error : errorEnvironment.getValues(McError.class)) {
				builder.append(System.lineSeparator()).append(error);
			}
			builder.append(userEnvironment.getErrorDescriptions().getElse(""));
			throw McError.create(builder.toString());
		}
		// The type check is deferred: a value of the wrong popup type fails only when the
		// iteration reaches it, not here.
		return new UserGroupIterableAdapter(userGroups);
	}

	/**
	 * Each iterator() call wraps a fresh iterator over the same group set, so the view can be
	 * iterated more than once.
	 */
	private static final class UserGroupIterableAdapter implements Iterable<MiLiteralName> {
		private final Iterable<McPopupDataValue> userGroups;

		private UserGroupIterableAdapter(final Iterable<McPopupDataValue> userGroups) {
			this.userGroups = userGroups;
		}

		@Override
		public Iterator<MiLiteralName> iterator() {
			final Iterator<McPopupDataValue> iterator = userGroups.iterator();
			return new UserGroupIterator(iterator);
		}
	}

	private static final class UserGroupIterator implements Iterator<MiLiteralName> {
		private final Iterator<McPopupDataValue> iterator;

		public UserGroupIterator(final Iterator<McPopupDataValue> iterator) {
			this.iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public MiLiteralName next() {
			final McPopupDataValue userGroupValue = iterator.next();
			checkValue(userGroupValue);
			return userGroupValue.getLiteralName();
		}

		/**
		 * A value whose popup type is not like USER_GROUP_POPUP_TYPE stops the iteration with an
		 * McError that names the type found.
		 */
		private static void checkValue(final McPopupDataValue userGroupValue) {
			final MiKey popupType = userGroupValue.getPopupType();
			if (!popupType.isLike(USER_GROUP_POPUP_TYPE)) {
				throw McError.create("User group set contained unexpected value of type '" + popupType.asString() + ".");
			}
		}

		/**
		 * Removal is refused, so the environment's group set cannot be changed through this view.
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
