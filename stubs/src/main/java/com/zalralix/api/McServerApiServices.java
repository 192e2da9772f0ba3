package com.zalralix.api;

import com.zalralix.api.callbacks.MiContextCallbackHandler;
import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.security.McInvalidPrincipalException;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.sysmsg.McSystemMessageStore;
import com.zalralix.api.sysmsg.MiSystemMessageApi;
import com.zalralix.server.McSampleData;
import com.zalralix.server.security.McUserStore;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.services.McServiceException;
import com.zalralix.util.services.MiServiceProvider;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.Subject;

/**
 * Stand-in for the application server's server-API services: leases of the server API for the
 * user principal of a subject. A lease checks the principal's credentials against the user store
 * (McUserStore); a login that is no longer valid (e.g. the user's password changed) gives
 * McInvalidPrincipalException. Enumerations come from the sample folder's popups.csv
 * (popupType;literal).
 */
public final class McServerApiServices {

	private static final McServerApiServices INSTANCE = new McServerApiServices();

	/** Per user: the enumeration values last delivered. */
	private final Map<String, Set<McPopupDataValue>> deliveredEnums = new ConcurrentHashMap<>();

	private McServerApiServices() {
	}

	public static McServerApiServices get() {
		return INSTANCE;
	}

	/**
	 * A lease for the principal's own credentials. McChangePasswordCredentials change the password
	 * and give the principal new reconnect credentials.
	 *
	 * @throws McCallException when the credentials are not accepted
	 */
	public MiServiceProvider.MiLease<MiServerApi> createUserLease(final McZalralixUserPrincipal principal, final MiContextCallbackHandler callbackHandler)
			throws Exception {
		final MiUserCredentials credentials = principal.getCredentials().getElse(null);
		if (credentials instanceof McChangePasswordCredentials) {
			principal.setCredentials(McUserStore.get().changePassword(principal.getName(), (McChangePasswordCredentials)credentials));
		} else if (!McUserStore.get().isValid(principal.getName(), credentials)) {
			throw new McCallException("The credentials are not accepted for user " + principal.getName());
		}
		return new UserLease(principal);
	}

	public MiServiceProvider.MiLease<MiServerApi> getServerLease(final Subject subject) throws McServiceException {
		return getUserLease(subject);
	}

	/**
	 * @throws McServiceException without a user principal, or caused by McInvalidPrincipalException
	 *         when its login is no longer valid
	 */
	public MiUserLease getUserLease(final Subject subject) throws McServiceException {
		final MiOpt<McZalralixUserPrincipal> principal = McJaasUtil.getOptPrincipal(subject, McZalralixUserPrincipal.class);
		if (principal.isNone()) {
			throw new McServiceException("No user is logged in");
		}
		try {
			checkLogin(principal.get());
		} catch (final McInvalidPrincipalException e) {
			throw new McServiceException("No server lease for " + principal.get().getName(), e);
		}
		return new UserLease(principal.get());
	}

	private static void checkLogin(final McZalralixUserPrincipal principal) {
		if (!McUserStore.get().isValid(principal.getName(), principal.getCredentials().getElse(null))) {
			throw new McInvalidPrincipalException(principal);
		}
	}

	private MiList<McPopupDataValue> readEnums() throws McCallException {
		final MiList<McPopupDataValue> values = McTypeSafe.createArrayList();
		try {
			for (final String line : Files.readAllLines(McSampleData.file("popups.csv"))) {
				final String[] fields = line.split(";");
				values.add(McPopupDataValue.create(McKey.key(fields[0]), McLiteralName.create(fields[1])));
			}
		} catch (final IOException e) {
			throw new McCallException("Cannot read the enumerations", e);
		}
		return values;
	}

	/**
	 * The user's lease; the server API of a closed lease is not connected.
	 */
	private final class UserLease implements MiUserLease, MiServerApi {

		private final McZalralixUserPrincipal principal;
		private volatile boolean closed;

		private UserLease(final McZalralixUserPrincipal principal) {
			this.principal = principal;
		}

		@Override
		public MiServerApi get() {
			return this;
		}

		@Override
		public boolean isDefined() {
			return true;
		}

		@Override
		public void close() {
			closed = true;
		}

		@Override
		public MiUserCredentials getCredentials() {
			return principal.getCredentials().getElse(null);
		}

		/**
		 * @param all true for all values; false for the values new since the user's last delivery
		 */
		@Override
		public MiList<McPopupDataValue> getEnums(final boolean all) throws McCallException {
			final MiList<McPopupDataValue> current = readEnums();
			final Set<McPopupDataValue> delivered = deliveredEnums.put(principal.getName(), new LinkedHashSet<>(current));
			if (!all && delivered != null) {
				current.removeAll(delivered);
			}
			return current;
		}

		@Override
		public MiSystemMessageApi getSystemMessageApi() {
			return McSystemMessageStore.forUser(principal.getName());
		}

		/**
		 * @param verify also check the login against the user store
		 * @throws McInvalidPrincipalException when verified and the login is no longer valid
		 */
		@Override
		public boolean isConnected(final boolean verify) {
			if (verify && !closed) {
				checkLogin(principal);
			}
			return !closed;
		}
	}
}
