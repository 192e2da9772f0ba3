package com.zalralix.api.version;

import java.io.Serializable;

/**
 * A version of the platform, as sent in the handshake.
 */
public interface MiVersion extends Serializable {

	/**
	 * @return the version in the text form McVersion.McBuilder.parse reads back
	 */
	String dumpAsVersionString();
}
