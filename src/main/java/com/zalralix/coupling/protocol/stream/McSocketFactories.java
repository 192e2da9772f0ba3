/*
 * Hands out client and server socket factories in plain and secure forms: the plain ones are the
 * JDK defaults, and the secure ones are built by McSecureSocketFactory from the arguments given.
 * The class keeps no state, so calls need no order.
 */
package com.zalralix.coupling.protocol.stream;

import com.zalralix.coupling.protocol.security.McSecureSocketFactory;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public class McSocketFactories {
	public static SocketFactory secureClientSocketFactory() throws Exception {
		return McSecureSocketFactory.createProxySSLClientSocketFactory();
	}

	/**
	 * The keystore bytes go to McSecureSocketFactory unchanged, and any failure there propagates
	 * as an exception.
	 */
	public static SocketFactory secureClientSocketFactory(byte[] serverPublicKeystoreContents) throws Exception {
		return McSecureSocketFactory.createSSLClientSocketFactory(serverPublicKeystoreContents);
	}

	public static SocketFactory plainClientSocketFactory() {
		return SocketFactory.getDefault();
	}

	/**
	 * The optional protocol and cipher list are forwarded as given, so their defaults are decided
	 * inside McSecureSocketFactory.
	 */
	public static ServerSocketFactory secureServerSocketFactory(byte[] serverPrivateKeystoreContents, MiOpt<String> secureSocketProtocol,
			MiList<String> secureSocketCiphers) throws Exception {

		return McSecureSocketFactory.createSSLServerSocketFactory(serverPrivateKeystoreContents, secureSocketProtocol, secureSocketCiphers);
	}

	public static ServerSocketFactory plainServerSocketFactory() {
		return ServerSocketFactory.getDefault();
	}
}
