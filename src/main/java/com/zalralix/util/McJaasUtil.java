package com.zalralix.util;

import com.zalralix.util.errorhandling.McError;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Access to the JAAS subject of the current access control context and its principals.
 */
public final class McJaasUtil {

	private McJaasUtil() {
	}

	/**
	 * @return the subject the current code runs as (Subject.doAs)
	 * @throws McError if the code does not run as a subject
	 */
	@SuppressWarnings("removal")
	public static Subject getSubject() {
		// These access-control APIs are marked for removal, hence the suppressed warning.
		final Subject subject = Subject.getSubject(AccessController.getContext());
		if (subject == null) {
			// Thrown when the caller is not inside Subject.doAs.
			throw McError.create("No subject in the current access control context");
		}
		return subject;
	}

	/**
	 * @return the first principal of the given type in the subject, none if it has none
	 */
	public static <T extends Principal> MiOpt<T> getOptPrincipal(final Subject subject, final Class<T> type) {
		// With several principals of the type, the set's iteration order decides which comes
		// first.
		final Iterator<T> principals = subject.getPrincipals(type).iterator();
		return principals.hasNext() ? McOpt.opt(principals.next()) : McOpt.none();
	}

	/**
	 * @throws McError if the subject has no principal of the given type
	 */
	public static <T extends Principal> T getPrincipal(final Subject subject, final Class<T> type) {
		// Reports the type's full name in the error rather than returning none.
		final MiOpt<T> principal = getOptPrincipal(subject, type);
		if (principal.isNone()) {
			throw McError.create("Subject has no principal of type " + type.getName());
		}
		return principal.get();
	}
}
