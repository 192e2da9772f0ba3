/*
 * Connects this client to a coupling server through Dirmi and hands back the remote
 * MiCouplingService. performHandshake fetches the server's handshake, first importing its
 * certificate when HTTPS is used. createService takes the Dirmi configuration from that handshake,
 * builds a wrapped socket factory and a Dirmi Configuration, opens a session and receives the
 * service object from it. Each session that delivers a service is recorded in a shared list, and
 * one WebSocket client factory is created on first need and reused. disposeAllServices closes
 * those sessions and destroys that factory, so the expected order is handshake, one or more
 * createService calls, then dispose.
 */
package com.zalralix.coupling.dirmi;

import com.zalralix.api.security.McTrustedCertificateImport;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McDirmiConfiguration;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McTransport;
import com.zalralix.coupling.handshake.client.McHandshakeClient;
import com.zalralix.coupling.protocol.MiCouplingServiceFactory;
import com.zalralix.coupling.protocol.security.McSecureSocketUtil;
import com.zalralix.coupling.protocol.stream.McBufferedStreamWrapperFactory;
import com.zalralix.coupling.protocol.stream.McSocketFactories;
import com.zalralix.coupling.protocol.stream.McSocketFactoryWrapper;
import com.zalralix.coupling.protocol.stream.McZippedStreamWrapperFactory;
import com.zalralix.coupling.protocol.stream.MiStreamWrapperFactory;
import com.zalralix.jetty.websockets.common.McWebSocketAddress;
import com.zalralix.jetty.websockets.common.McWebSocketSocketFactory;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import org.cojen.dirmi.Configuration;
import org.cojen.dirmi.Environment;
import org.cojen.dirmi.Session;
import org.cojen.dirmi.SessionConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McDirmiCouplingServiceFactory implements MiCouplingServiceFactory {

	/**
	 * Both schemes are used to build an absolute endpoint when the server sends a relative
	 * WebSocket path; the secure one is also checked when encryption is required.
	 */
	private static final MiKey WEBSOCKETS_URI_SCHEME = McKey.key("ws"); // Web Sockets
	private static final MiKey WEBSOCKETS_SECURE_URI_SCHEME = McKey.key("wss"); // TLS Web Sockets
	private static final Logger logger = LoggerFactory.getLogger(McDirmiCouplingServiceFactory.class);

	/**
	 * One Dirmi environment is shared by every session connector this instance creates.
	 */
	private final Environment environment = new Environment();
	/**
	 * Only receiveService adds to this list and only disposeAllServices empties it; both may run
	 * on different threads, hence the synchronized wrapper.
	 */
	private final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>(1));

	/**
	 * Stays null until a WebSocket transport is first used and is reset to null on dispose, so a
	 * later WebSocket connection builds and starts a fresh factory.
	 */
	private WebSocketClientFactory webSocketClientFactory = null;

	@Override
	public McHandshake performHandshake(String serverAddress, int serverPort, boolean useHttps) throws IOException {
		// The certificate import runs before the handshake client connects, so the server's
		// certificate is already in the keystore when the HTTPS handshake request is made.
		if(useHttps) {
			McTrustedCertificateImport.tryLoadCertificateToKeystore(serverAddress, serverPort, McSecureSocketUtil.getClientSecureSocketConfigurator());
		}

		McHandshake handshake = new McHandshakeClient(serverAddress, serverPort, useHttps).receiveHandshake();

		if(logger.isDebugEnabled()) {
			logger.debug("Received handshake: {}", handshake);
		}

		return handshake;
	}

	@Override
	public MiCouplingService createService(String serverAddress, int serverPort, McHandshake handshake) throws IOException {
		// The handshake carries the Dirmi configuration as an optional value; without it the
		// assertion fails with this message instead of get() failing later.
		McAssert.assertDefined(handshake.getDirmiConfiguration(), "The server handshake did not contain a Dirmi configuration");

		return receiveService(serverAddress, serverPort, handshake.getDirmiConfiguration().get());
	}

	@Override
	public void disposeAllServices() {
		// Iterating a synchronized list needs its lock held by hand; an IOException from one
		// session is only logged, so the loop still closes the remaining sessions.
		synchronized (sessions) {
			for(Session session : sessions) {
				try {
					if(logger.isDebugEnabled()) {
						logger.debug("Closing service session '{}'", session);
					}

					session.close();
				} catch(IOException e) {
					if(logger.isErrorEnabled()) {
						logger.error("Error occurred closing service session", e);
					}
				}
			}

			// Clearing after closing means a second dispose call will not try to close the same
			// sessions again.
			sessions.clear();
		}

		// A failure to destroy is logged only at debug level, and the field is nulled either way
		// so a stale factory is never reused.
		if(webSocketClientFactory != null) {
			try {
				webSocketClientFactory.destroy();
			} catch(final Exception e) {
				if(logger.isDebugEnabled()) {
					logger.debug("WebSocket Client Factory did not close cleanly");
				}
			}
			webSocketClientFactory = null;
		}
	}

	private MiCouplingService receiveService(String serverAddress, int serverPort, McDirmiConfiguration dirmiConfiguration) throws IOException {
		// Order matters: validate first, then trust the certificate, because the socket factory
		// built next may depend on the trust store contents.
		dirmiConfiguration.validate();

		if(dirmiConfiguration.useEncryption()) {
			addServerCertificateChainToTrustStore(serverAddress, dirmiConfiguration);
		}

		SocketFactory clientSocketFactory = createSocketFactory(dirmiConfiguration);
		if(logger.isDebugEnabled()) {
			logger.debug("Dirmi socket factory: {}", clientSocketFactory);
		}

		Configuration configuration = getDirmiConfiguration(dirmiConfiguration);
		if(logger.isDebugEnabled()) {
			logger.debug("Dirmi configuration: {}", configuration);
		}

		SessionConnector sessionConnector = environment
				.withClientSocketFactory(clientSocketFactory)
				.withConfiguration(configuration)
				.newSessionConnector(getSocketAddress(serverAddress, serverPort, dirmiConfiguration));

		long clientSessionConnectTimeoutMillis = dirmiConfiguration.getClientSessionConnectTimeoutMillis();
		if(logger.isDebugEnabled()) {
			logger.debug("Connecting to session '{}' with timeout {}ms for receiving service", sessionConnector, clientSessionConnectTimeoutMillis);
		}

		Session serviceSession = sessionConnector.connect(clientSessionConnectTimeoutMillis, TimeUnit.MILLISECONDS);
		// Objects received over this session are resolved with this class's loader, so the
		// MiCouplingService cast below finds the same interface type.
		serviceSession.setClassLoader(McDirmiCouplingServiceFactory.class.getClassLoader());

		long clientSessionReceiveServiceTimeoutMillis = dirmiConfiguration.getClientSessionReceiveServiceTimeoutMillis();
		if(logger.isDebugEnabled()) {
			logger.debug("Connected to session '{}'. Receiving service with timeout {}ms", serviceSession, clientSessionReceiveServiceTimeoutMillis);
		}

		MiCouplingService couplingService = (MiCouplingService)serviceSession.receive(clientSessionReceiveServiceTimeoutMillis, TimeUnit.MILLISECONDS);
		if(logger.isDebugEnabled()) {
			logger.debug("Received service '{}'", couplingService);
		}

		// The session is recorded only after receive succeeds; a session whose connect or receive
		// throws never reaches the list and is not closed by disposeAllServices.
		sessions.add(serviceSession);

		return couplingService;
	}

	/**
	 * Only the Sockets transport can request an unconditional trust import, and it uses the Dirmi
	 * socket port rather than the handshake port; WebSocket transports import nothing here.
	 */
	private static void addServerCertificateChainToTrustStore(String serverAddress, McDirmiConfiguration dirmiConfiguration) {
		McTransport transport = dirmiConfiguration.getTransport();
		if(transport instanceof McTransport.Sockets) {
			McTransport.Sockets sockets = (McTransport.Sockets)transport;
			if(sockets.alwaysTrustServerCertificateChain()) {
				McTrustedCertificateImport.tryLoadCertificateToKeystore(serverAddress, sockets.getPort());
			}
		}
	}

	private SocketAddress getSocketAddress(String serverAddress, int serverPort, McDirmiConfiguration dirmiConfiguration) {
		try {
			McTransport transport = dirmiConfiguration.getTransport();
			if(transport instanceof McTransport.Sockets) {
				McTransport.Sockets sockets = (McTransport.Sockets)transport;
				return new InetSocketAddress(serverAddress, sockets.getPort());
			}

			if(transport instanceof McTransport.WebSockets) {
				URI endpoint = ((McTransport.WebSockets)transport).getEndpoint();
				final URI absoluteEndpoint;
				if(endpoint.isAbsolute()) {
					absoluteEndpoint = endpoint;
				} else {
					MiKey uriScheme = dirmiConfiguration.useEncryption() ? WEBSOCKETS_SECURE_URI_SCHEME : WEBSOCKETS_URI_SCHEME;
					absoluteEndpoint = new URI(uriScheme.asCanonical(), null, serverAddress, serverPort, endpoint.getPath(), null, null);
				}

				if(dirmiConfiguration.useEncryption()) {
					McAssert.assertTrue(WEBSOCKETS_SECURE_URI_SCHEME.isLike(absoluteEndpoint.getScheme()), "Server specified encryption in its handshake, but supplied a non-TLS WebSocket " +
							"URI (the wss:// scheme should be used rather than ws://)");
				}

				return new McWebSocketAddress(absoluteEndpoint);
			}

			throw new UnsupportedOperationException("Unsupported type of Dirmi transport configuraiton: " + transport.getClass().getName());
		} catch(Exception e) {
			throw McError.create(e);
		}
	}

	/**
	 * The ping and socket options are always set; each loop below applies its setting once per
	 * value the getter yields, so an empty getter leaves the builder's default in place.
	 */
	Configuration getDirmiConfiguration(McDirmiConfiguration dirmiConfiguration) {
		Configuration.Builder builder = Configuration.newBuilder()
				.pingIntervalMillis(dirmiConfiguration.getPingIntervalMillis())
				.pingCheckIntervalMillis(dirmiConfiguration.getPingCheckIntervalMillis())
				.pingAcceptableDelayMillis(dirmiConfiguration.getPingAcceptableDelayMillis())
				.recyclableSocketsEnabled(dirmiConfiguration.useRecyclableSockets())
				.remoteCloseEnabled(dirmiConfiguration.useRemoteClose());

		for(Long value : dirmiConfiguration.getInvocationChannelConnectTimeoutMillis()) {
			builder.invocationChannelConnectTimeoutMillis(value);
		}

		for(Long value : dirmiConfiguration.getDisposeStubsDelayMillis()) {
			builder.disposeStubsDelayMillis(value);
		}

		for(Integer value : dirmiConfiguration.getDisposeStubsBatchSize()) {
			builder.disposeStubsBatchSize(value);
		}

		for(Long value : dirmiConfiguration.getInvocationInformErrorTimeoutMillis()) {
			builder.invocationInformErrorTimeoutMillis(value);
		}

		for(Long value : dirmiConfiguration.getChannelCreationTimeoutMillis()) {
			builder.channelCreationTimeoutMillis(value);
		}

		for(Long value : dirmiConfiguration.getChannelIdleTimeoutMillis()) {
			builder.channelIdleTimeoutMillis(value);
		}

		for(Long value : dirmiConfiguration.getChannelDrainTimeoutMillis()) {
			builder.channelDrainTimeoutMillis(value);
		}

		for(Long value : dirmiConfiguration.getSessionClockTaskIntervalMillis()) {
			builder.sessionClockTaskIntervalMillis(value);
		}

		for(Long value : dirmiConfiguration.getSessionBackgroundTaskIntervalMillis()) {
			builder.sessionBackgroundTaskIntervalMillis(value);
		}

		// The built Configuration is logged and then passed to the shared environment by
		// receiveService.
		return builder.build();
	}

	/**
	 * Wrappers are listed with compression, when enabled, ahead of the buffering wrapper, which is
	 * always added using the configured input and output buffer sizes.
	 */
	private SocketFactory createSocketFactory(McDirmiConfiguration dirmiConfiguration) {
		try {
			SocketFactory socketFactory = getBaseSocketFactory(dirmiConfiguration);

			MiList<MiStreamWrapperFactory> streamWrappers = McTypeSafe.arrayList();

			if(dirmiConfiguration.useCompression()) {
				streamWrappers.add(McZippedStreamWrapperFactory.getInstance());
			}

			MiStreamWrapperFactory bufferingStreamWrapper = McBufferedStreamWrapperFactory.buffering()
					.withInputBufferSize(dirmiConfiguration.getInputBufferSize())
					.withOutputBufferSize(dirmiConfiguration.getOutputBufferSize())
					.build();

			streamWrappers.add(bufferingStreamWrapper);

			return McSocketFactoryWrapper.create(socketFactory, streamWrappers.asUnmodifiableList());
		} catch(Exception e) {
			// Any failure from the base factory or the wrapper builders surfaces as one error with
			// this message.
			throw McError.create("Could not create socket factory", e);
		}
	}

	/**
	 * For Sockets, encryption picks a secure factory, pinned to the server's public keystore from
	 * the handshake when one is sent and otherwise built without it; no encryption gives a plain
	 * factory.
	 */
	private SocketFactory getBaseSocketFactory(McDirmiConfiguration dirmiConfiguration) throws Exception {
		McTransport transport = dirmiConfiguration.getTransport();
		if(transport instanceof McTransport.Sockets) {
			if(dirmiConfiguration.useEncryption()) {
				byte[] serverPublicKeystore = ((McTransport.Sockets)transport).getServerPublicKeystore();

				if(serverPublicKeystore != null) {
					return McSocketFactories.secureClientSocketFactory(serverPublicKeystore);
				} else {
					return McSocketFactories.secureClientSocketFactory();
				}
			} else {
				return McSocketFactories.plainClientSocketFactory();
			}
		}

		if(transport instanceof McTransport.WebSockets) {
			// Include protocols are set on the SSL context factory before start(), so secure
			// WebSocket connections offer only the client-enabled protocols.
			if(webSocketClientFactory == null) {
				webSocketClientFactory = new WebSocketClientFactory();

				SslContextFactory sslContextFactory = webSocketClientFactory.getSslContextFactory();

				String[] clientEnabledProtocols = McSecureSocketUtil.getClientEnabledSecureSocketProtocols();
				if(logger.isDebugEnabled()) {
					logger.debug("Client-enabled protocols for secure web sockets: {}", Arrays.asList(clientEnabledProtocols));
				}

				sslContextFactory.setIncludeProtocols(clientEnabledProtocols);

				webSocketClientFactory.start();
			}
			// Every WebSocket connection gets its own client, while all clients share the single
			// started factory.
			WebSocketClient webSocketClient = webSocketClientFactory.newWebSocketClient();

			// Ensure that the web socket connection is never automatically timed out due to inactivity
			webSocketClient.setMaxIdleTime(0);

			// The transport's maximum unconsumed byte count is passed on with the client so the
			// socket factory can use it.
			return new McWebSocketSocketFactory(webSocketClient, ((McTransport.WebSockets)transport).getMaxUnconsumedBytes());
		}

		throw new UnsupportedOperationException("Unsupported type of Dirmi transport configuraiton: " + transport.getClass().getName());
	}

	/**
	 * The WebSocket client factory is left out of this description; only the environment and the
	 * recorded sessions are shown.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McDirmiCouplingServiceFactory [");
		sb.append("environment=").append(environment);
		sb.append(", ");
		sb.append("sessions=").append(sessions);
		sb.append("]");
		return sb.toString();
	}
}
