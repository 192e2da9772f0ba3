package com.zalralix.api.workspace.request;

import com.zalralix.api.McCallException;

/**
 * Logs monitor data the client collected.
 */
public interface MiWorkspaceMonitorLogRequest extends MiWorkspaceRequest {

	/**
	 * Does the logging itself when called; a failure surfaces as McCallException.
	 */
	void log() throws McCallException;
}
