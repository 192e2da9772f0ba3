/*
 * Read-only view of an aggregated coupling response as the client receives it; it extends
 * Serializable so the whole response can travel as one object. Parts that may be absent are
 * returned as MiOpt values, and isOk reports whether the response as a whole succeeded.
 */
package com.zalralix.coupling.protocol.client.response;

import com.zalralix.api.cache.MiClientConfigurationData;
import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.tuples.MiMapping;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.io.Serializable;

public interface MiClientCouplingResponse extends Serializable
{

	/**
	 * Maps a window identifier to its wrapped window coupling response.
	 */
	public interface MiWindowResponse extends MiMapping<MiIdentifier, MiWrap<MiWindowCouplingResponse>>
	{

	}

	public abstract MiOpt<MiClientConfigurationData> getConfigurationData();

	public abstract Iterable<MiWindowResponse> getWindowResponses();

	public abstract Iterable<MiWorkspaceMenuResponse> getMenuResponses();

	public abstract Iterable<MiEnumerationResponse> getEnumerationResponses();

	public abstract MiOpt<McFileResource> getGlobalDefinitionsSpec();

	MiMap<MeResourceType, MiList<McFileResource>> getGeneralFileResources();

	MiList<McFileResource> getGeneralUntypedFileResources();

	Iterable<MiMessage> getMailboxMessages();

	public abstract boolean isOk();

}
