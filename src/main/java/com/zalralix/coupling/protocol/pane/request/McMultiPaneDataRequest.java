/*
 * Bundles several pane data requests into one request that runs them in sequence against one
 * handler. The constructor copies the given requests into its own list. It then merges each
 * request's pane-id-to-request-ids map into one map, so callers can see every pane and request id
 * the bundle touches. Executing returns only the last sub-request's pane data value.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.common.request.McRequest;
import com.zalralix.api.data.panevalue.McPaneDataValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.pane.request.MiPaneDataRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.Collection;
import java.util.Map;

/**
 * Combined/bulked up multi pane data request.
 */
public class McMultiPaneDataRequest extends McRequest implements MiPaneDataRequest {

	private static final long serialVersionUID = 1L;

	private final MiList<MiPaneDataRequest> requests = McTypeSafe.createArrayList();
	/**
	 * Maps each pane id to the union of request ids from all sub-requests; it is filled once, in
	 * the constructor.
	 */
	private final MiMap<MiIdentifier, MiSet<MiIdentifier>> paneRequestIdsByPaneId = McTypeSafe.hashMap();

	public McMultiPaneDataRequest(Collection<MiPaneDataRequest> requests) {
		this.requests.addAll(requests);
		initializePaneRequestIds();
	}

	private void initializePaneRequestIds() {
		for (MiPaneDataRequest request : requests) {
			for (Map.Entry<MiIdentifier, MiSet<MiIdentifier>> entry : request.getRequestIdByPaneId().entrySetTS()) {
				getPaneRequestIds(entry.getKey()).addAll(entry.getValue());
			}
		}
	}

	/**
	 * Returns the set already stored for the pane, or creates, stores and returns an empty one, so
	 * two requests on the same pane add to one shared set.
	 */
	private MiSet<MiIdentifier> getPaneRequestIds(MiIdentifier paneId) {
		MiOpt<MiSet<MiIdentifier>> optRequestIds = paneRequestIdsByPaneId.getOptTS(paneId);
		if (optRequestIds.isDefined()) {
			return optRequestIds.get();
		}
		MiSet<MiIdentifier> requestIds = McTypeSafe.hashSet();
		paneRequestIdsByPaneId.put(paneId, requestIds);
		return requestIds;
	}

	@Override
	public MiMap<MiIdentifier, MiSet<MiIdentifier>> getRequestIdByPaneId() {
		// Returns the internal map field itself.
		return paneRequestIdsByPaneId;
	}

	@Override
	public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
		// With no sub-requests the result stays EMPTY. Otherwise each result replaces the previous
		// one and only the last is returned. An exception from any sub-request ends the loop, and
		// the remaining requests do not run.
		MiPaneDataValue result = McPaneDataValue.EMPTY;
		for (MiPaneDataRequest request : requests) {
			result = request.execute(handler);
		}
		return result;
	}

	@Override
	public String getRequestDescription() {
		StringBuilder builder = new StringBuilder();
		for (MiPaneDataRequest request : requests) {
			// Joins each sub-request's toString with comma separators, e.g. "read, update" for a
			// read followed by an update.
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(request);
		}
		return builder.toString();
	}

	@Override
	public String toString() {
		return getRequestDescription();
	}

}
