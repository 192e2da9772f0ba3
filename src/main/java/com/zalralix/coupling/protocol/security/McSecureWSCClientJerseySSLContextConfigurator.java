/*
 * A single, lazily created instance of the WSC client SSL configurator that adds nothing to its
 * parent; the nested holder class, and so the instance, is initialized on the first getInstance
 * call.
 */
package com.zalralix.coupling.protocol.security;

public final class McSecureWSCClientJerseySSLContextConfigurator extends McAbstractWSCSecureClientSSLContextConfigurator {

  private static final class SINGLETON {
    private static final McSecureWSCClientJerseySSLContextConfigurator INSTANCE = new McSecureWSCClientJerseySSLContextConfigurator();
  }

  public static McSecureWSCClientJerseySSLContextConfigurator getInstance() {
    return SINGLETON.INSTANCE;
  }

  private McSecureWSCClientJerseySSLContextConfigurator() {
  }

}
