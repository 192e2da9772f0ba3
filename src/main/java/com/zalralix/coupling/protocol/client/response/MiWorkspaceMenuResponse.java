/*
 * Serializable pairing of a window identifier with the menu specification that belongs to it.
 */
package com.zalralix.coupling.protocol.client.response;

import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;

public interface MiWorkspaceMenuResponse extends Serializable
{
	MiIdentifier getWindowId();

	MiMenuSpec getMenuSpec();
}
