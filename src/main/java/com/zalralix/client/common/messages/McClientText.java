/*
 * Static builders of the English texts shown when the handshake cannot be retrieved; they hold no
 * state, so they can be called in any order.
 */
package com.zalralix.client.common.messages;

/**
 * Texts the client shows to the user.
 */
public final class McClientText {

	private McClientText() {
	}

	/**
	 * The status is appended as a decimal number, so 404 ends the text with "(HTTP status 404).".
	 */
	public static String failedToRetrieveHandshake(final int status) {
		return "Failed to retrieve the handshake from the server (HTTP status " + status + ").";
	}

	public static String possibleHandshakeRetrieveProblems() {
		return "Possible problems:";
	}

	public static String sentHTTPToHTTPS() {
		return "The client sent a plain HTTP request to a server port that expects HTTPS.";
	}

	public static String contactSystemAdministrator() {
		return "Please contact your system administrator.";
	}
}
