package com.zalralix.coupling.protocol;

import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshakeResponse;

import java.io.IOException;

/**
 * Factory contributed through McCouplingServiceFactoryExtensionPoint.
 */
public interface MiCouplingServiceFactory {

	/**
	 * Creates a coupling service for a client at the given host and port.
	 */
	MiCouplingService createServiceForClient(String host, int port, McHandshakeResponse handshakeResponse) throws IOException;

	/**
	 * Disposes every service this factory has created.
	 */
	void disposeAllServices();
}
