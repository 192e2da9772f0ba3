/*
 * Lists three logout policies to choose between; the enum carries no state or behavior.
 */
package com.zalralix.coupling.protocol.credentials;

public enum MeLogoutPolicy
{
	NO_LOGOUT,
	LOGOUT_OLD,
	LOGOUT_NEW;
}
