/*
 * Connects to a remote coupling service over Mux-RMI and keeps each connected client so that all
 * of them can be closed together later. receiveService takes the Mux-RMI configuration from the
 * handshake and turns it into a socket factory, an address, keep-alive settings and socket
 * settings. It wraps these in an object-stream channel factory, connects a RemoteClient for
 * MiCouplingService and records that client. disposeAllServices closes every recorded client,
 * empties the list and then calls the superclass. The synchronized client list is the only state
 * these two paths share.
 */
package com.zalralix.coupling.muxrmi;

import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.handshake.McMuxRMIConfiguration;
import com.zalralix.coupling.remote.McRemoteCouplingServiceFactory;
import com.zalralix.metrics.McMetrics;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;

import java.io.IOException;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

import muxrmi.KeepAlive;
import muxrmi.RemoteClient;
import muxrmi.SocketSettings;
import muxrmi.StatisticsProvider;
import muxrmi.io.CommunicationChannel;
import muxrmi.io.ObjectStreamChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McMuxRMICouplingServiceFactory extends McRemoteCouplingServiceFactory {

	private static final Logger logger = LoggerFactory.getLogger(McMuxRMICouplingServiceFactory.class);

	/**
	 * A synchronized list lets concurrent receiveService calls add clients. It starts with room
	 * for one.
	 */
	private final List<RemoteClient> remoteClients = Collections.synchronizedList(new ArrayList<RemoteClient>(1));

	@Override
	public void disposeAllServices() {
		// Iterating a synchronized list needs its lock held by hand. Holding the lock also stops
		// receiveService from adding a client while the loop closes the others.
		synchronized (remoteClients) {
			for (final RemoteClient remoteClient : remoteClients) {
				try {
					if (logger.isDebugEnabled()) {
						logger.debug("Disposing remote client '{}'", remoteClient);
					}
					remoteClient.close();
				} catch (final Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("Error occurred disposing remote client", e);
					}
				}
			}
			// Clearing after the loop means a later dispose will not close the same clients a
			// second time.
			remoteClients.clear();
		}
		super.disposeAllServices();
	}

	@Override
	protected McMuxRMIConfiguration getProtocolConfiguration(final McHandshake handshake) {
		final MiOpt<McMuxRMIConfiguration> muxrmiConfiguration = handshake.getMuxRMIConfiguration();
		// The handshake must carry a Mux-RMI configuration, because the get() below depends on
		// this check.
		McAssert.assertDefined(muxrmiConfiguration, "Missing Mux-RMI configuration in handshake: {}", handshake);
		return muxrmiConfiguration.get();
	}

	protected MiCouplingService receiveService(final String serverAddress, final int serverPort, final McHandshakeResponse handshakeResponse) throws IOException {
		final SocketFactory clientSocketFactory = createSocketFactory(handshakeResponse);
		if (logger.isDebugEnabled()) {
			logger.debug("Mux-RMI socket factory: {}", clientSocketFactory);
		}
		// The configuration is read from the handshake inside the response, which is the same
		// source getProtocolConfiguration checks.
		final McMuxRMIConfiguration muxrmiConfiguration = getProtocolConfiguration(handshakeResponse.getHandshake());
		final SocketAddress socketAddress = createSocketAddress(serverAddress, serverPort, muxrmiConfiguration);
		final RemoteClient.Settings settings = clientSettings(muxrmiConfiguration);
		final SocketSettings socketSettings = socketSettings(muxrmiConfiguration.getSocket());
		// This factory's own class loader is handed to the object-stream channel.
		final ClassLoader classLoader = getClass().getClassLoader();
		final CommunicationChannel.Factory commFactory = new ObjectStreamChannel.ClientFactory(clientSocketFactory, socketSettings, socketAddress, classLoader);
		final RemoteClient remoteClient = new RemoteClient(commFactory, settings);
		if (logger.isDebugEnabled()) {
			logger.debug("Created Mux-RMI client: {}", remoteClient);
		}
		final MiCouplingService couplingService;
		try {
			couplingService = remoteClient.connect(MiCouplingService.class);
		} catch (final IOException e) {
			throw e;
		} catch (final Exception e) {
			throw new RuntimeException("Could not receive remote service", e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Received service '{}'", couplingService);
		}
		// The client is recorded only after connect succeeds, so a failed connection is never
		// closed by disposeAllServices.
		remoteClients.add(remoteClient);
		return couplingService;
	}

	private RemoteClient.Settings clientSettings(final McMuxRMIConfiguration muxrmiConfiguration) {
		final McMuxRMIConfiguration.KeepAlive keepAlive = muxrmiConfiguration.getKeepAlive();
		final KeepAlive.Settings keepAliveSettings = keepAliveSettings(keepAlive);
		// Each client gets its own StatisticsProvider, and each one is bound to the shared metrics
		// registry.
		final StatisticsProvider statistics = new StatisticsProvider(McMetrics.registry());
		final RemoteClient.Settings settings = new RemoteClient.Settings(keepAliveSettings, statistics);
		// The idle lifetime is read from the keep-alive section but set on the client settings,
		// not on the keep-alive settings.
		settings.idleLifetime.set(keepAlive.getIdleLifetime());
		return settings;
	}

	private KeepAlive.Settings keepAliveSettings(final McMuxRMIConfiguration.KeepAlive keepAlive) {
		final KeepAlive.Settings settings = new KeepAlive.Settings();
		settings.intervalSec.set(keepAlive.getIntervalSec());
		settings.sendMarginSec.set(keepAlive.getSendMarginSec());
		settings.recvMarginSec.set(keepAlive.getRecvMarginSec());
		settings.pollIntervalSec.set(keepAlive.getPollIntervalSec());
		return settings;
	}

	private SocketSettings socketSettings(final McMuxRMIConfiguration.Socket socket) {
		final SocketSettings settings = new SocketSettings();
		// Each socket option is copied one to one from the configuration's socket section.
		settings.soTimeout.set(socket.getSoTimeout());
		settings.soLinger.set(socket.getSoLinger());
		settings.tcpNoDelay.set(socket.getTcpNoDelay());
		return settings;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McRpcCouplingServiceFactory [");
		sb.append("remoteClients=").append(remoteClients);
		sb.append("]");
		return sb.toString();
	}

}
