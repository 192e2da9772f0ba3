package com.zalralix.api.credentials;

import com.zalralix.api.security.McZalralixUserInformation;

/**
 * Credentials that let a user log in again without being asked for a password.
 */
public interface MiReconnectCredentials extends MiUserCredentials {

	/**
	 * @return the user information carried along, may be null
	 */
	McZalralixUserInformation getUserInformation();
}
