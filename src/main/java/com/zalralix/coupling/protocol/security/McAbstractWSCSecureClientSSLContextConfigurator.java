package com.zalralix.coupling.protocol.security;

import com.zalralix.lib.common.protocol.security.McAbstractSecureClientBasicSSLContextConfigurator;

import java.security.SecureRandom;

import javax.net.ssl.SSLSocket;

/**
 *
 * Generic (non-library specific, see e.g. McSecureWSCClientJettySSLContextConfigurator for the jetty specific part) code for
 * configuring SSL contexts and sockets to the WSC client protocols and cipher suites.
 *
 **/

public abstract class McAbstractWSCSecureClientSSLContextConfigurator extends McAbstractSecureClientBasicSSLContextConfigurator {

  /**
   * The protocol list comes from the same source that decides which protocols are enabled on each
   * socket, so the context and its sockets agree on allowed protocols.
   */
  @Override
  protected String getHTTPSProtocols() {
    return McSecureSocketUtil.getClientEnabledSecureSocketProtocolsAsString();
  }

  @Override
  protected SecureRandom getSecureRandomNumberGenerator() {
    return McSecureSocketUtil.getSecureRandomNumberGenerator();
  }

  /**
   * Every socket passes through the shared filter, which keeps only the client-enabled protocols
   * and cipher suites that the platform supports.
   */
  @Override
  public SSLSocket configureSSLSocket(final SSLSocket sslSocket) {
    return McSecureSocketUtil.configureClientSecureSocket(sslSocket);
  }

}
