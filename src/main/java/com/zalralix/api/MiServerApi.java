package com.zalralix.api;

import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.sysmsg.MiSystemMessageApi;
import com.zalralix.util.typesafe.MiList;

/**
 * The application server's API for one logged-in user.
 */
public interface MiServerApi {

	/**
	 * The credentials of the user this API was leased for.
	 */
	MiUserCredentials getCredentials();

	/**
	 * @param all true for all enumeration values, false for those changed since the last call
	 * @return a mutable list
	 */
	MiList<McPopupDataValue> getEnums(boolean all) throws McCallException;

	MiSystemMessageApi getSystemMessageApi();

	boolean isConnected(boolean verify) throws McCallException;
}
