package com.zalralix.api.version;

import java.io.Serializable;

/**
 * A range of versions, as used by compatibility rules.
 */
public interface MiVersionRange extends Serializable {

	/**
	 * @return the range in the text form McVersionRange.parse reads back
	 */
	String dumpAsVersionRangeString();
}
