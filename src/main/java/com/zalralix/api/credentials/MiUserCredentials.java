package com.zalralix.api.credentials;

import java.io.Serializable;

/**
 * Credentials a user principal holds towards the application server.
 */
public interface MiUserCredentials extends Serializable {
}
