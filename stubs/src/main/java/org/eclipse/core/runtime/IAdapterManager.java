package org.eclipse.core.runtime;

/**
 * Stand-in for the Eclipse runtime's adapter manager interface, with the one member the coupling
 * calls. The served org.eclipse.equinox.common jar cannot supply it: that jar is signed, and the JVM
 * refuses to mix its classes with the unsigned Platform stand-in in this package.
 */
public interface IAdapterManager {

	/**
	 * @return the adapter of the object to the type, or null if there is none
	 */
	<T> T getAdapter(Object adaptable, Class<T> adapterType);
}
