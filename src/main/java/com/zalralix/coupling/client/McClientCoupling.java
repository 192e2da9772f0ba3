/*
 * Holds one MiClientCoupling in a static field: set stores a new instance or clears it with null,
 * isDefined reports whether an instance is stored, and get returns it through McOpt; the
 * constructor only passes hasServerAccess to the base class.
 */
package com.zalralix.coupling.client;

import com.zalralix.coupling.protocol.client.MiClientCoupling;
import com.zalralix.util.McOpt;

/**
 * Implementation of the MiClientCoupling.
 */
public final class McClientCoupling extends McAbstractClientCoupling implements MiClientCoupling {

	// SERVICE FACTORY METHODS
	// ************************************************************************

	private static MiClientCoupling INSTANCE = null;

	public static boolean isDefined() {
		if (INSTANCE != null) {
			return true;
		}
		else {
			return false;
		}
	}

	public static MiClientCoupling get() {
		return McOpt.opt(INSTANCE).get();
	}

	public static void set(final MiClientCoupling newInstance) {
		INSTANCE = newInstance;
	}


	public McClientCoupling(final boolean hasServerAccess) {
		super(hasServerAccess);
	}
}
