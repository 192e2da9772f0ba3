/*
 * Collects, for one coupling session, everything sent back to a client: per-window responses,
 * workspace menus, popup enumeration data, file resources grouped by type or untyped, mailbox
 * messages, and optional global definitions and configuration data. Producers fill it through the
 * add and set methods while the reply is assembled. Readers then go through the
 * MiClientCouplingResponse getters, which return the same internal collections. Success is one
 * flag, updated by each window response and by requestFailed. The nested classes wrap single
 * entries so they match the interface types.
 */
package com.zalralix.coupling.protocol.client.response;

import com.zalralix.api.cache.MiClientConfigurationData;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.api.menu.McMenuSpec;
import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.EnumMap;

/**
 * An aggregated response to a number of window request responses within the same coupling session.
 */
public class McClientCouplingResponse implements MiClientCouplingResponse
{

	private static final long serialVersionUID = 2L;

	/**
	 * Pairs a window id with its coupling response as a key/data mapping; getData builds a new
	 * McWrap around the response on every call.
	 */
	public static class McWindowResponse implements MiWindowResponse
	{
		private static final long serialVersionUID = 1L;
		private final MiIdentifier windowId;
		private final MiWindowCouplingResponse response;

		public McWindowResponse(final MiIdentifier windowId, final MiWindowCouplingResponse response)
		{
			this.windowId = windowId;
			this.response = response;
		}

		@Override
		public MiIdentifier getKey()
		{
			return windowId;
		}

		@Override
		public MiWrap<MiWindowCouplingResponse> getData()
		{
			return new McWrap<>(response);
		}
	}

	/**
	 * Starts true, so a response with no window responses is ok unless the request failed.
	 */
	private boolean isOk = true;

	private final MiIdentity identity;
	private final MiList<MiWindowResponse> windowResponses;
	private final MiList<MiWorkspaceMenuResponse> menuResponses;
	private final MiList<MiEnumerationResponse> popupDataResponses;

	/**
	 * Typed file resources grouped by resource type; a type's list exists only after its first
	 * resource is added, so a missing key means no resources of that type.
	 */
	private final MiMap<MeResourceType, MiList<McFileResource>> generalFileResources;

	private final MiList<McFileResource> generalUntypedFileResources;

	private final MiList<MiMessage> mailboxMessages;

	/**
	 * Starts as none and is replaced by each addGlobalDefinitionsResponse call, so the last one
	 * added is the one reported.
	 */
	private MiOpt<McFileResource> globalDefinitionsResponsePtr;

	/**
	 * Stays null until setConfigurationData is called; getConfigurationData wraps the current
	 * value anew on each call.
	 */
	private MiClientConfigurationData configurationData = null;

	public McClientCouplingResponse(final MiIdentity identity)
	{
		this.identity = identity;
		this.windowResponses = McTypeSafe.createArrayList();
		this.menuResponses = McTypeSafe.createArrayList();
		this.popupDataResponses = McTypeSafe.createArrayList();
		this.globalDefinitionsResponsePtr = McOpt.none();
		this.generalFileResources = McTypeSafe.convertMap(new EnumMap<MeResourceType, MiList<McFileResource>>(MeResourceType.class));
		this.generalUntypedFileResources = McTypeSafe.createArrayList();
		this.mailboxMessages = McTypeSafe.createArrayList();
	}

	public MiIdentity getIdentity()
	{
		return identity;
	}

	@Override
	public Iterable<MiWindowResponse> getWindowResponses()
	{
		// Returns the internal list itself, so responses added later are also seen through it.
		return windowResponses;
	}

	@Override
	public Iterable<MiWorkspaceMenuResponse> getMenuResponses()
	{
		return menuResponses;
	}

	@Override
	public Iterable<MiEnumerationResponse> getEnumerationResponses()
	{
		return popupDataResponses;
	}

	public void addWindowResponse(final MiIdentifier windowId, final MiWindowCouplingResponse response)
	{
		windowResponses.add(new McWindowResponse(windowId, response));
		// Each window response sets the flag to its own success, so the most recently added one
		// decides it: a failed response followed by a successful one leaves isOk true.
		this.isOk = response.isRequestSuccessful();
	}

	public void addMenuResponse(final MiIdentifier windowId, final McMenuSpec menuSpec)
	{
		menuResponses.add(new McWorkspaceMenuResponse(windowId, menuSpec));
	}

	public void addPopupDataResponse(final MiList<McPopupDataValue> popups)
	{
		popupDataResponses.add(new McPopupDataResponse(popups));
	}

	public void setConfigurationData(final MiClientConfigurationData newConfigurationData)
	{
		this.configurationData = newConfigurationData;
	}

	@Override
	public MiOpt<MiClientConfigurationData> getConfigurationData()
	{
		return McOpt.opt(this.configurationData);
	}

	public void addGlobalDefinitionsResponse(final McFileResource globalDefinitionsSpec)
	{
		this.globalDefinitionsResponsePtr = McOpt.opt(globalDefinitionsSpec);
	}

	public void addGeneralFileResourceResponse(final McFileResource fileResource, final MeResourceType type)
	{
		// The list is created on the type's first use because getTS on the next line needs an
		// entry for that type to exist.
		if (!generalFileResources.containsKeyTS(type)) {
			generalFileResources.put(type, McTypeSafe.<McFileResource> createArrayList());
		}
		generalFileResources.getTS(type).add(fileResource);
	}

	public void addGeneralFileResourceResponse(final McFileResource fileResource)
	{
		generalUntypedFileResources.add(fileResource);
	}

	public void addMailboxMessages(final Iterable<MiMessage> messages)
	{
		// Appends in the iteration order of the given messages; repeated calls add to the list
		// rather than replace it.
		mailboxMessages.addAll(messages);
	}

	@Override
	public MiOpt<McFileResource> getGlobalDefinitionsSpec()
	{
		return globalDefinitionsResponsePtr;
	}

	@Override
	public MiMap<MeResourceType, MiList<McFileResource>> getGeneralFileResources()
	{
		return generalFileResources;
	}

	@Override
	public MiList<McFileResource> getGeneralUntypedFileResources()
	{
		return generalUntypedFileResources;
	}

	@Override
	public Iterable<MiMessage> getMailboxMessages()
	{
		return mailboxMessages;
	}

	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing response; it
	 * stores the popup list it is given, not a copy.
	 */
	public class McPopupDataResponse implements MiEnumerationResponse
	{
		private static final long serialVersionUID = 1L;
		private final MiList<McPopupDataValue> popups;

		public McPopupDataResponse(final MiList<McPopupDataValue> popups)
		{
			this.popups = popups;
		}

		@Override
		public MiList<McPopupDataValue> getEnumerations()
		{
			return popups;
		}
	}

	/**
	 * Non-static inner class tying a menu specification to the window it was requested for.
	 */
	public class McWorkspaceMenuResponse implements MiWorkspaceMenuResponse
	{
		private static final long serialVersionUID = 1L;
		private final MiMenuSpec menuSpec;
		private final MiIdentifier windowId;

		public McWorkspaceMenuResponse(final MiIdentifier windowId, final MiMenuSpec menuSpec)
		{
			this.windowId = windowId;
			this.menuSpec = menuSpec;
		}

		@Override
		public MiMenuSpec getMenuSpec()
		{
			return menuSpec;
		}

		@Override
		public MiIdentifier getWindowId()
		{
			return windowId;
		}
	}

	@Override
	public boolean isOk()
	{
		return isOk;
	}

	/**
	 * Clears the success flag; a later addWindowResponse sets it again from that response's own
	 * result.
	 */
	public void requestFailed()
	{
		isOk = false;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder();
		// Only the global definitions, menu responses and window responses are rendered.
		sb.append("McClientCouplingResponse [globalDefinitionsResponsePtr=").append(this.globalDefinitionsResponsePtr);
		sb.append(", menuResponses=").append(this.menuResponses);
		sb.append(", windowResponses=").append(this.windowResponses);
		sb.append(']');
		return sb.toString();
	}
}
