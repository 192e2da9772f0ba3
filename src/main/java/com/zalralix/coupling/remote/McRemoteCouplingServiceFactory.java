/*
 * Turns a server's handshake response into a client-side coupling service carried over WebSockets.
 * createServiceForClient looks up and validates the protocol configuration from the handshake,
 * then hands off to a subclass's receiveService, which can use createSocketAddress and
 * createSocketFactory to build the endpoint and the socket layer. The socket factory wraps a
 * WebSocket client in an optional compression wrapper and a buffering wrapper. One Jetty
 * WebSocketClientFactory is created on first use, shared by later clients, and stopped by
 * disposeAllServices, after which the next socket factory starts a new one.
 */
package com.zalralix.coupling.remote;

import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.handshake.McProtocolConfiguration;
import com.zalralix.coupling.handshake.McTransport;
import com.zalralix.coupling.protocol.MiCouplingServiceFactory;
import com.zalralix.coupling.protocol.security.McSecureWSCClientJettySSLContextConfigurator;
import com.zalralix.coupling.protocol.stream.McBufferedStreamWrapperFactory;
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
import java.net.HttpCookie;
import java.net.SocketAddress;
import java.net.URI;

import javax.net.SocketFactory;

import org.eclipse.jetty.websocket.WebSocketClient;
import org.eclipse.jetty.websocket.WebSocketClientFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McRemoteCouplingServiceFactory implements MiCouplingServiceFactory{
	
	private static final Logger logger = LoggerFactory.getLogger(McRemoteCouplingServiceFactory.class);
	
	private static final MiKey WEBSOCKETS_URI_SCHEME = McKey.key("ws");
	private static final MiKey WEBSOCKETS_SECURE_URI_SCHEME = McKey.key("wss");
	
	/**
	 * Shared Jetty client factory; null until the first WebSockets socket factory is built, and
	 * null again after disposeAllServices.
	 */
	private WebSocketClientFactory webSocketClientFactory = null;
	
	@Override
	public final MiCouplingService createServiceForClient(String serverAddress, int serverPort, McHandshakeResponse handshakeResponse) throws IOException{
		McProtocolConfiguration protocolConfiguration = getProtocolConfiguration(handshakeResponse.getHandshake());
		// Validation runs before receiveService, which gets only the handshake response and must
		// look the configuration up again itself.
		protocolConfiguration.validate();
		return receiveService(serverAddress, serverPort, handshakeResponse);
	}
	
	@Override
	public void disposeAllServices(){
		if (webSocketClientFactory != null){
			try{
				// A failing stop is only logged at debug level; the field is cleared either way,
				// so a later getBaseSocketFactory starts a fresh client factory.
				webSocketClientFactory.stop();
			}catch (Exception e){
				if (logger.isDebugEnabled()){
					logger.debug("WebSocket Client Factory did not close cleanly");
				}
			}
			webSocketClientFactory = null;
		}
	}
	
	protected abstract McProtocolConfiguration getProtocolConfiguration(McHandshake handshake);
	
	protected abstract MiCouplingService receiveService(String serverAddress, int serverPort, McHandshakeResponse handshakeResponse) throws IOException;
	
	protected  SocketAddress createSocketAddress(String serverAddress, int serverPort, McProtocolConfiguration protocolConfiguration){
		
		try{
			McTransport transport = protocolConfiguration.getTransport();
			if (transport instanceof McTransport.WebSockets){
				
				URI endpoint = ((McTransport.WebSockets)transport).getEndpoint();
				URI absoluteEndpoint;
				if(endpoint.isAbsolute()){
					absoluteEndpoint = endpoint;
				}else{ 
					MiKey uriScheme = protocolConfiguration.useEncryption() ? WEBSOCKETS_SECURE_URI_SCHEME : WEBSOCKETS_URI_SCHEME;
					absoluteEndpoint = new URI(uriScheme.asCanonical(), null, serverAddress, serverPort, endpoint.getPath(), null, null);
				}
				
				if (protocolConfiguration.useEncryption()){
					McAssert.assertTrue(WEBSOCKETS_SECURE_URI_SCHEME.isLike(absoluteEndpoint.getScheme()), 
							"Server specified encryption in its handshake, but supplied a non-TLS WebSocket URI (the wss:// scheme should be used rather than ws://)");
				}
				
				return new McWebSocketAddress(absoluteEndpoint);
			}
			throw new UnsupportedOperationException("Unsupported type of transport configuration: " + transport.getClass().getName());
		}catch (Exception e){
			throw McError.create(e);
		}
	}
	
	protected  SocketFactory createSocketFactory(McHandshakeResponse handshakeResponse){
		try{
			McProtocolConfiguration protocolConfiguration = getProtocolConfiguration(handshakeResponse.getHandshake());
			SocketFactory socketFactory = getBaseSocketFactory(handshakeResponse);
			
			// Wrappers go into the list in order: the compressing one only when compression is on,
			// then the buffering one, which is always added; McSocketFactoryWrapper gets them in
			// that order.
			MiList<MiStreamWrapperFactory> streamWrappers = McTypeSafe.arrayList();
			
			if (protocolConfiguration.useCompression()){
				streamWrappers.add(McZippedStreamWrapperFactory.getInstance());
			}
			
			MiStreamWrapperFactory bufferingStreamWrapper = McBufferedStreamWrapperFactory.buffering()
				.withInputBufferSize(protocolConfiguration.getInputBufferSize())
				.withOutputBufferSize(protocolConfiguration.getOutputBufferSize())
				.build();
			streamWrappers.add(bufferingStreamWrapper);
		
			return McSocketFactoryWrapper.create(socketFactory,streamWrappers.asUnmodifiableList());
		
		}catch (Exception e){
			throw McError.create("Could not create socket factory", e);
		}
	}
	/**
	 * Builds the raw WebSocket-backed socket factory; any transport other than WebSockets throws
	 * UnsupportedOperationException.
	 */
	private SocketFactory getBaseSocketFactory(McHandshakeResponse handshakeResponse) throws Exception{
		McProtocolConfiguration protocolConfiguration = getProtocolConfiguration(handshakeResponse.getHandshake());
		McTransport transport = protocolConfiguration.getTransport();
		if (transport instanceof McTransport.WebSockets){
			// The client factory is created lazily once and shared by all clients
			if (webSocketClientFactory == null){
				webSocketClientFactory = new WebSocketClientFactory();
				McSecureWSCClientJettySSLContextConfigurator.getInstance().configureSslContextFactory(webSocketClientFactory.getSslContextFactory());
				webSocketClientFactory.start();
			}
			// A new WebSocketClient is made on each call from the shared factory, so each
			// handshake's cookies go only into its own client.
			final WebSocketClient webSocketClient = webSocketClientFactory.newWebSocketClient();
			webSocketClient.setMaxIdleTime(0);
			// Each handshake cookie is copied as a name-to-value pair; if two cookies share a
			// name, the later one overwrites the earlier.
			for (HttpCookie c : handshakeResponse.getCookies()){
				webSocketClient.getCookies().put(c.getName(), c.getValue());
			}
			// The transport's max-unconsumed-bytes setting is passed on to the socket factory
			// along with the configured client.
			return new McWebSocketSocketFactory(webSocketClient, ((McTransport.WebSockets)transport).getMaxUnconsumedBytes());
		}
		throw new UnsupportedOperationException("Unsupported type of transport configuration: " + transport.getClass().getName());
	}
	
}
