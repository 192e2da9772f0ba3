/*
 * Applies the WSC client TLS settings to a Jetty SslContextFactory through a lazily created single
 * instance. The factory receives an SSLContext prepared by the inherited configureSSLContext and
 * is limited to the client-enabled protocols and cipher suites.
 */
package com.zalralix.coupling.protocol.security;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McSecureWSCClientJettySSLContextConfigurator extends McAbstractWSCSecureClientSSLContextConfigurator {

  private final Logger logger = LoggerFactory.getLogger(McSecureWSCClientJettySSLContextConfigurator.class);

  private static final class SINGLETON {
    private static final McSecureWSCClientJettySSLContextConfigurator INSTANCE = new McSecureWSCClientJettySSLContextConfigurator();
  }

  public static McSecureWSCClientJettySSLContextConfigurator getInstance() {
    return SINGLETON.INSTANCE;
  }

  private McSecureWSCClientJettySSLContextConfigurator() {
  }

  public SslContextFactory configureSslContextFactory(final SslContextFactory sslContextFactory) throws GeneralSecurityException {
    // The algorithm comes from the inherited getSSLContextAlgorithm; if it is unknown,
    // SSLContext.getInstance throws NoSuchAlgorithmException, which leaves through the declared
    // GeneralSecurityException before the factory is changed.
    sslContextFactory.setSslContext(configureSSLContext(SSLContext.getInstance(getSSLContextAlgorithm())));

    final String[] clientEnabledProtocols = McSecureSocketUtil.getClientEnabledSecureSocketProtocols();
    if (logger.isDebugEnabled()) {
      logger.debug("Client-enabled protocols for secure web sockets: {}", Arrays.asList(clientEnabledProtocols));
    }
    // The list is passed as read and is not intersected with what the platform supports, unlike in
    // configureClientSecureSocket.
    sslContextFactory.setIncludeProtocols(clientEnabledProtocols);

    final String[] clientEnabledCipherSuites = McSecureSocketUtil.getClientEnabledSecureSocketCipherSuites();
    if (logger.isDebugEnabled()) {
      logger.debug("Client-enabled cipher suites for secure web sockets: {}", Arrays.asList(clientEnabledCipherSuites));
    }
    sslContextFactory.setIncludeCipherSuites(clientEnabledCipherSuites);

    return sslContextFactory;
  }
}
