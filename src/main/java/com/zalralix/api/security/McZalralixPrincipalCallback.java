/*
 * Holds a platform principal the client fills in; the field starts null, so getPrincipal gives
 * none until setPrincipal is called.
 */
package com.zalralix.api.security;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.Serializable;
import java.security.Principal;

import javax.security.auth.callback.Callback;

/**
 * Asks the client for a platform principal it already holds.
 */
public class McZalralixPrincipalCallback implements Callback, Serializable {

	private static final long serialVersionUID = 1L;

	private McZalralixPrincipal principal;

	/**
	 * Read back typed only as Principal, though setPrincipal accepts just platform principals.
	 */
	public MiOpt<Principal> getPrincipal() {
		return McOpt.opt(principal);
	}

	public void setPrincipal(final McZalralixPrincipal principal) {
		this.principal = principal;
	}
}
