package com.zalralix.api.pane.request;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.pane.response.MiPaneSpecResponse;

/**
 * Asks for the spec of one container pane: its container definition and its layouts.
 */
public interface MiPaneSpecRequest {

	/**
	 * Builds the spec through the callback handler; any failure propagates as thrown.
	 */
	MiPaneSpecResponse execute(MiCallbackHandler callback) throws Exception;
}
