/*
 * Serializable carrier of a list of popup data values, which are returned as enumerations.
 */
package com.zalralix.coupling.protocol.client.response;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;

public interface MiEnumerationResponse extends Serializable
{
	public MiList<McPopupDataValue> getEnumerations();
}
