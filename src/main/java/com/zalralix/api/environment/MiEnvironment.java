package com.zalralix.api.environment;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;

/**
 * Values of a client or user session by dotted path, e.g. the user's groups at
 * "user.groups.GroupName".
 */
public interface MiEnvironment extends Serializable {

	/**
	 * @return the part of this environment below the dotted path (empty when there is none)
	 */
	MiEnvironment getEnvironment(String path);

	/**
	 * @return the values at this environment's own level that are of the type
	 */
	<T> MiSet<T> getValues(Class<T> type);

	/**
	 * @return why the environment lacks values, if it was built with errors
	 */
	MiOpt<String> getErrorDescriptions();
}
