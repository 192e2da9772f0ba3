/*
 * Records where in the client a request runs as six nullable fields that all start unset. Each
 * optional value is read back wrapped in an MiOpt, and all six can be copied from another context
 * in one call. The constructor is private, so empty() is the only way to create one.
 */
package com.zalralix.api.callbacks;

import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

/**
 * Mutable request context; starts empty.
 */
public final class McRequestContext implements MiRequestContext {

	private static final long serialVersionUID = 1L;

	private MiIdentifier paneId;
	/**
	 * The only field returned as it is rather than wrapped, so it is null on a fresh context.
	 */
	private MeRequestType requestType;
	private Integer rowNumber;
	private MiIdentifier windowId;
	private MiIdentifier workspaceId;
	private MiIdentifier workspaceRequestId;

	private McRequestContext() {
	}

	public static MiRequestContext empty() {
		return new McRequestContext();
	}

	@Override
	public MiOpt<MiIdentifier> getPaneId() {
		return McOpt.opt(paneId);
	}

	@Override
	public MeRequestType getRequestType() {
		return requestType;
	}

	@Override
	public MiOpt<Integer> getRowNumber() {
		return McOpt.opt(rowNumber);
	}

	@Override
	public MiOpt<MiIdentifier> getWindowId() {
		return McOpt.opt(windowId);
	}

	@Override
	public MiOpt<MiIdentifier> getWorkspaceId() {
		return McOpt.opt(workspaceId);
	}

	@Override
	public MiOpt<MiIdentifier> getWorkspaceRequestId() {
		return McOpt.opt(workspaceRequestId);
	}

	/**
	 * Overwrites every field, writing null where the other context has none, so values set here
	 * earlier do not survive the copy.
	 */
	@Override
	public void setContext(final MiRequestContext other) {
		this.paneId = other.getPaneId().getElse(null);
		this.requestType = other.getRequestType();
		this.rowNumber = other.getRowNumber().getElse(null);
		this.windowId = other.getWindowId().getElse(null);
		this.workspaceId = other.getWorkspaceId().getElse(null);
		this.workspaceRequestId = other.getWorkspaceRequestId().getElse(null);
	}

	@Override
	public void setPaneId(final MiIdentifier paneId) {
		this.paneId = paneId;
	}

	@Override
	public void setRequestType(final MeRequestType requestType) {
		this.requestType = requestType;
	}

	@Override
	public void setRowNumber(final Integer rowNumber) {
		this.rowNumber = rowNumber;
	}

	@Override
	public void setWindowId(final MiIdentifier windowId) {
		this.windowId = windowId;
	}

	/**
	 * Workspace and workspace request ids are set together, so one cannot change without the
	 * other; passing null for either clears it.
	 */
	@Override
	public void setWorkspaceId(final MiIdentifier workspaceId, final MiIdentifier workspaceRequestId) {
		this.workspaceId = workspaceId;
		this.workspaceRequestId = workspaceRequestId;
	}
}
