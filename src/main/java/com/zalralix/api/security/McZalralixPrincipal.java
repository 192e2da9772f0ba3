package com.zalralix.api.security;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import javax.security.auth.Subject;

/**
 * A principal of the platform. Equal by class and name only, so a principal stays the same map
 * key while its credentials change.
 */
public abstract class McZalralixPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	protected McZalralixPrincipal(final String name) {
		// A null name throws here, so equals, hashCode and toString never meet one.
		this.name = Objects.requireNonNull(name, "name");
	}

	/**
	 * @return the subject's first platform principal; none for a null subject
	 */
	public static MiOpt<McZalralixPrincipal> getFromSubject(final Subject subject) {
		if (subject == null) {
			return McOpt.none();
		}
		// With several platform principals in the subject, the first one in the principal set's
		// iteration order is returned.
		for (final Principal principal : subject.getPrincipals()) {
			if (principal instanceof McZalralixPrincipal) {
				return McOpt.opt((McZalralixPrincipal)principal);
			}
		}
		return McOpt.none();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean equals(final Object obj) {
		// This compares the exact class, not instanceof, so principals of two subclasses with one
		// name stay unequal; hashCode mixes in the class name to match.
		return obj != null && obj.getClass() == getClass() && name.equals(((McZalralixPrincipal)obj).name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClass().getName(), name);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + name + "]";
	}
}
