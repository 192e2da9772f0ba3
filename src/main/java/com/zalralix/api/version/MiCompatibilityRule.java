package com.zalralix.api.version;

import java.io.Serializable;

/**
 * Which client version ranges a server supports and which it has desupported.
 */
public interface MiCompatibilityRule extends Serializable {

	/**
	 * McCompatibilityRule returns these read-only, in the order they were added.
	 */
	Iterable<MiVersionRange> getCompatibleRanges();

	Iterable<MiVersionRange> getIncompatibleRanges();
}
