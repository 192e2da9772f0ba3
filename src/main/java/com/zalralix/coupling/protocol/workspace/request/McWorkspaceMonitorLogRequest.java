/*
 * Workspace request that carries monitor-log data. When log() is called, it checks that the client
 * coupling's back-end supports data requests and then hands that data to a logger shared by every
 * instance.
 */
package com.zalralix.coupling.protocol.workspace.request;

import com.zalralix.api.MiCouplingBackend;
import com.zalralix.api.workspace.request.MiWorkspaceMonitorLogRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.coupling.client.McClientCoupling;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.logger.McMonitorLogger;
import com.zalralix.util.logger.MiMonitorLogData;

public class McWorkspaceMonitorLogRequest extends McWorkspaceRequest implements MiWorkspaceMonitorLogRequest {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by all requests and is not part of the serialized form.
	 */
	private final static McMonitorLogger monitorLogger = new McMonitorLogger();
	private final MiMonitorLogData<?> data;

	public McWorkspaceMonitorLogRequest(final MiKey workspaceName, final MiIdentity id, final MiMonitorLogData<?> data) {
		super(workspaceName, id);
		this.data = data;
	}

	/**
	 * Passing this makes the visitor pick its overload for monitor-log requests.
	 */
	@Override
	public <E extends Exception> void accept(final MiWorkspaceRequest.MiVisitor<E> visitor) throws E {
		visitor.visit(this);
	}

	/**
	 * The data reaches monitorLogger.exit only after the support check passes; a failed check
	 * throws before anything is logged.
	 */
	@Override
	public void log() {
		// The back-end is consulted only when the client coupling is an MiCouplingBackend. Any
		// other coupling counts as not supporting data requests, and the request fails.
		if(!McClassUtil.classCastOpt(MiCouplingBackend.class, McClientCoupling.get()).map(MiCouplingBackend::supportsDataRequests).getElse(false)) {
			throw McError.createNotSupported("Coupling back-end doesn't support data requests");
		}
		monitorLogger.exit(data);
	}

}
