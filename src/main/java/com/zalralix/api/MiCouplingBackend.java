package com.zalralix.api;

/**
 * The server side a coupling works against.
 */
public interface MiCouplingBackend {

	/**
	 * A backend answering false cannot serve data requests.
	 */
	boolean supportsDataRequests();
}
