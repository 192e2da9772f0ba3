/*
 * Holds one shared WSC client SSL configurator with only inherited behavior, built the first time
 * getInstance references the nested holder class.
 */
package com.zalralix.coupling.protocol.security;

public final class McSecureWSCClientURLConnectionSSLContextConfigurator extends McAbstractWSCSecureClientSSLContextConfigurator {
  private static final class SINGLETON {
    private static final McSecureWSCClientURLConnectionSSLContextConfigurator INSTANCE = new McSecureWSCClientURLConnectionSSLContextConfigurator();
  }

  public static McSecureWSCClientURLConnectionSSLContextConfigurator getInstance() {
    return SINGLETON.INSTANCE;
  }

  private McSecureWSCClientURLConnectionSSLContextConfigurator() {
  }

}
