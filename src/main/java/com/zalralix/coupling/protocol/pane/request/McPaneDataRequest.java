/*
 * Abstract base for data requests aimed at a single pane. It holds the container pane name, pane
 * id, per-request id, optional restriction key and optional record value that subclasses pass to
 * the workspace handler. It reports its request id under its pane id, and builds error messages
 * and toString from the subclass's description.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.pane.request.MiPaneDataRequest;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

abstract class McPaneDataRequest implements MiPaneDataRequest {

	private static final long serialVersionUID = 1L;

	protected final MiContainerPaneName containerPaneName;
	protected final MiIdentifier paneId;
	protected final MiIdentifier paneRequestId;
	protected final MiOpt<MiRestriction> paneKey;
	protected final MiOpt<MiRecordValue> recordValue;

	protected McPaneDataRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			MiRestriction paneKey,
			MiOpt<MiRecordValue> recordValue) {
		// Form for callers that hold a plain restriction; it wraps the restriction with McOpt.opt
		// before the main constructor stores it.
		this(containerPaneName, paneId, paneRequestId, McOpt.opt(paneKey), recordValue);
	}

	protected McPaneDataRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			MiOpt<MiRestriction> paneKey,
			MiOpt<MiRecordValue> recordValue) {
		this.containerPaneName = containerPaneName;
		this.paneId = paneId;
		this.paneRequestId = paneRequestId;
		this.paneKey = paneKey;
		this.recordValue = recordValue;
	}

	@Override
	public MiMap<MiIdentifier, MiSet<MiIdentifier>> getRequestIdByPaneId() {
		// A request whose request id is not defined adds nothing to a merged pane-to-request-ids
		// map.
		if (paneRequestId.isDefined()) {
			return McTypeSafe.singletonMap(this.paneId, McTypeSafe.singletonSet(this.paneRequestId));
		}
		return McTypeSafe.emptyMap();
	}

	protected MiRecordValue getRecordValue() {
		if (recordValue.isDefined()) {
			return recordValue.get();
		}
		// For subclasses that need a record: when none was supplied it throws an McError that
		// names the request and the container pane.
		throw error("Missing record value");
	}

	protected MiContainerPaneName getContainerPaneName() {
		return this.containerPaneName;
	}

	/**
	 * Example message: "Missing record value in request: update in " followed by the container
	 * pane name.
	 */
	private McError error(String problem) {
		return McError.create(problem + " in request: " + getRequestDescription() + " in " + this.containerPaneName);
	}

	@Override
	public String toString() {
		return getRequestDescription();
	}

}
