package com.zalralix.equinox;

/**
 * An extension point whose contributions are classes of type T.
 */
public interface MiExtensionPoint<T> {

	/**
	 * @return a new instance of each contributed class
	 */
	Iterable<T> getContributions();
}
