package com.zalralix.api.data.datavalue.provider;

import com.zalralix.api.data.datavalue.McLiteralName;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Stand-in for the application server's popup provider manager: every popup container is its own
 * provider, and the nil value it provides is the popup value of its type with the empty literal.
 */
public final class McPopupProviderManager {

	private McPopupProviderManager() {
	}

	/**
	 * The nil popup value of the given popup type.
	 */
	public static MiOpt<McPopupDataValue> getEnrichedNilPopupValue(final MiKey popupType) {
		return McOpt.opt(McPopupDataValue.create(popupType, McLiteralName.create("")));
	}
}
