/*
 * Chooses the TLS protocol versions and cipher suites a client may use, and applies them to
 * sockets and to JVM system properties. The enabled lists are read on every call from the
 * https.protocols and https.cipherSuites system properties, and fall back to built-in defaults
 * when a property is unset or empty. The startup setup methods write those same defaults into the
 * properties, so both paths share JVM-wide state. configureClientSecureSocket intersects the
 * enabled lists with what a socket supports and enables only the result. Other helpers join the
 * lists into comma-separated strings, set certificate-revocation and renegotiation properties, and
 * create a SecureRandom.
 */
package com.zalralix.coupling.protocol.security;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.zalralix.lib.common.protocol.security.McSecureClientCACertsConfigurator;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McSecureSocketUtil {

  private static final Logger logger = LoggerFactory.getLogger(McSecureSocketUtil.class);

  /**
   * Fallback used when https.protocols is unset or empty;
   * setupHttpsSystemPropertiesReadOnlyStartup also writes it into the properties.
   */
  private static final ImmutableList<String> DEFAULT_CLIENT_ENABLED_PROTOCOLS = ImmutableList.of("TLSv1.2");

  /**
   * Fallback suites in preference order; selection keeps this order, so the first one the socket
   * supports comes first.
   */
  private static final ImmutableList<String> DEFAULT_CLIENT_ENABLED_CIPHERSUITES = ImmutableList
      .of("TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
          "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
          "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256",
          "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256"
      );

  private static final char PROTOCOL_CIPHERSUITE_SEPARATOR = ',';

  /**
   * Shared comma-list parser: " TLSv1.2, ,TLSv1.3" yields [TLSv1.2, TLSv1.3], trimmed and with
   * blank entries dropped.
   */
  private static final Splitter PROTOCOL_CIPHERSUITE_SPLITTER = Splitter.on(PROTOCOL_CIPHERSUITE_SEPARATOR).trimResults().omitEmptyStrings();

  private McSecureSocketUtil() {
  }

  //
  // client side related
  //

  public static SSLSocket configureClientSecureSocket(final SSLSocket socket) {
    // Logs the socket's own enabled lists before they are replaced below.
    if (logger.isDebugEnabled()) {
      logger.debug("Default enabled secure socket protocols: {}", Arrays.asList(socket.getEnabledProtocols()));
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Default enabled secure socket cipher suites: {}", Arrays.asList(socket.getEnabledCipherSuites()));
    }

    // Keeps only the client-enabled entries that the socket supports, in client-enabled order.
    final String[] selectedProtocols = selectProtocols(socket.getSupportedProtocols());
    final String[] selectedCipherSuites = selectCipherSuites(socket.getSupportedCipherSuites());

    // An empty selection, for example when https.protocols names only versions this platform
    // lacks, is passed to McAssert together with both the enabled and the supported lists.
    if (selectedProtocols.length==0) {
      McAssert.assertTrue(false, "None of the enabled SSL/TLS protocol versions are supported by this platform. Enabled: {}. Supported: {}",
          Arrays.asList(getClientEnabledSecureSocketProtocols()), Arrays.asList(socket.getSupportedProtocols()));
    }
    if (selectedCipherSuites.length==0) {
      McAssert.assertTrue(false, "None of the enabled SSL/TLS cipher suites are supported by this platform. Enabled: {}. Supported: {}",
          Arrays.asList(getClientEnabledSecureSocketCipherSuites()), Arrays.asList(socket.getSupportedCipherSuites()));
    }

    // Replaces rather than extends the socket's enabled lists; the same socket is returned so
    // callers can chain.
    socket.setEnabledProtocols(selectedProtocols);
    socket.setEnabledCipherSuites(selectedCipherSuites);
    return socket;
  }

  /**
   * Intersection that follows the order of the enabled list, not the supported one, and keeps
   * duplicates found in the enabled list. Example: supported [TLSv1.1, TLSv1.2, TLSv1.3] and
   * enabled [TLSv1.3, TLSv1.2] give [TLSv1.3, TLSv1.2].
   */
  private static String[] selectProtocolsOrCipherSuites(
      final String[] supportedProtocolsOrCipherSuites, final String[] clientEnabledProtocolsOrCipherSuites) {
    if (logger.isDebugEnabled()) {
      logger.debug("Supported secure socket protocols or cipher suites: {}", Arrays.asList(supportedProtocolsOrCipherSuites));
    }
    if (logger.isDebugEnabled()) {
      logger.debug("Client-enabled secure socket protocols or cipher suites: {}", Arrays.asList(clientEnabledProtocolsOrCipherSuites));
    }

    // The supported entries go into a set, so each enabled entry is looked up there instead of
    // being searched for in the array.
    final MiSet<String> supportedProtocolsOrCipherSuitesSet = McTypeSafe.createLinkedHashSet(supportedProtocolsOrCipherSuites);

    final ArrayList<String> selectedProtocolsOrCipherSuites = new ArrayList<>(supportedProtocolsOrCipherSuites.length);

    for (final String enabledProtocolsOrCipherSuite : clientEnabledProtocolsOrCipherSuites) {
      if (supportedProtocolsOrCipherSuitesSet.containsTS(enabledProtocolsOrCipherSuite)) {
        selectedProtocolsOrCipherSuites.add(enabledProtocolsOrCipherSuite);
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Selected secure socket protocols or cipher suites: {}", selectedProtocolsOrCipherSuites);
    }

    return selectedProtocolsOrCipherSuites.toArray(new String[selectedProtocolsOrCipherSuites.size()]);
  }

  private static String[] selectProtocols(final String[] supportedProtocols) {
    return selectProtocolsOrCipherSuites(supportedProtocols, getClientEnabledSecureSocketProtocols());
  }

  private static String[] selectCipherSuites(final String[] supportedCipherSuites) {
    return selectProtocolsOrCipherSuites(supportedCipherSuites, getClientEnabledSecureSocketCipherSuites());
  }

  /**
   * Read on each call, so a later System.setProperty affects sockets configured afterwards. A
   * value made only of separators, such as ",", splits to nothing and yields an empty array rather
   * than the defaults.
   */
  public static String[] getClientEnabledSecureSocketProtocols() {

    final String protocols = System.getProperty("https.protocols");

    if (Strings.isNullOrEmpty(protocols)) {
      return Iterables.toArray(DEFAULT_CLIENT_ENABLED_PROTOCOLS, String.class);
    } else {
      return Iterables.toArray(PROTOCOL_CIPHERSUITE_SPLITTER.split(protocols), String.class);
    }
  }

  /**
   * Same rules as the protocol list, applied to https.cipherSuites.
   */
  public static String[] getClientEnabledSecureSocketCipherSuites() {

    final String cipherSuites = System.getProperty("https.cipherSuites");

    if (Strings.isNullOrEmpty(cipherSuites)) {
      return Iterables.toArray(DEFAULT_CLIENT_ENABLED_CIPHERSUITES, String.class);
    } else {
      return Iterables.toArray(PROTOCOL_CIPHERSUITE_SPLITTER.split(cipherSuites), String.class);
    }
  }

  /**
   * The SSLContext protocol; the protocols enabled on each socket are set per socket.
   */
  public static String getDefaultSecureSocketProtocol() {
    return "TLS";
  }

  /**
   * The given protocol, else the client-enabled protocols.
   */
  public static String[] getSecureSocketProtocol(final MiOpt<String> protocol) {
    // Example: a defined "TLSv1.3" gives [TLSv1.3]; an undefined option gives the property or
    // default list.
    return protocol.isDefined() ? new String[] { protocol.get() } : getClientEnabledSecureSocketProtocols();
  }

  /**
   * The given cipher suites, else (empty list) the client-enabled cipher suites.
   */
  public static String[] getSecureSocketCiphers(final MiList<String> ciphers) {
    return ciphers.isEmpty() ? getClientEnabledSecureSocketCipherSuites() : ciphers.toArray(new String[ciphers.size()]);
  }

  public static String getClientEnabledSecureSocketProtocolsAsString() {
    // Joins with the same comma the splitter uses, so the string can be written back to
    // https.protocols and parses to the same list.
    return Joiner.on(PROTOCOL_CIPHERSUITE_SEPARATOR) //
        .join(getClientEnabledSecureSocketProtocols());
  }

  public static String getClientEnabledSecureSocketCipherSuitesAsString() {
    return Joiner.on(PROTOCOL_CIPHERSUITE_SEPARATOR) //
        .join(getClientEnabledSecureSocketCipherSuites());
  }

  /**
   * Writes the property only when the option holds a String; an undefined option or a non-String
   * value leaves any existing value as it is, and nothing is ever cleared.
   */
  private static void setupHttpsSystemProperty(final MiOpt<?> httpsProperty, final String systemPropertyName) {
    McAssert.assertNotNull(systemPropertyName, "'systemPropertyName' expected to be != null");
    if (httpsProperty.isDefined()) {
      final Object httpsPropertyAsObject = httpsProperty.get();
      if (httpsPropertyAsObject instanceof String) {
        System.setProperty(systemPropertyName, (String) httpsPropertyAsObject);
      }
    }
  }

  public static void setupHttpsSystemProperties(final MiOpt<?> httpsProtocols, final MiOpt<?> httpsCipherSuites) {
    setupHttpsSystemProperty(httpsProtocols, "https.protocols");
    // The protocol option also goes to jdk.tls.client.protocols, the JDK's default client protocol
    // property, so both properties name the same versions.
    setupHttpsSystemProperty(httpsProtocols, "jdk.tls.client.protocols");
    setupHttpsSystemProperty(httpsCipherSuites, "https.cipherSuites");
  }

  public static void setupHttpsSystemCertificatePropertiesReadOnlyStartup() {

    // Turns on revocation checking, including fetching CRLs from their distribution points, and
    // sets a timeout value of 10 for OCSP and CRL lookups.
    setupHttpsSystemProperty(McOpt.opt("true"), "com.sun.security.enableCRLDP");
    setupHttpsSystemProperty(McOpt.opt("true"), "com.sun.net.ssl.checkRevocation");

    setupHttpsSystemProperty(McOpt.opt("10"), "com.sun.security.ocsp.timeout");
    setupHttpsSystemProperty(McOpt.opt("10"), "com.sun.security.crl.timeout");

    // Disallows unsafe renegotiation and legacy hello messages.
    setupHttpsSystemProperty(McOpt.opt("false"), "sun.security.ssl.allowUnsafeRenegotiation");
    setupHttpsSystemProperty(McOpt.opt("false"), "sun.security.ssl.allowLegacyHelloMessages");
  }

  public static void setupHttpsSystemPropertiesReadOnlyStartup() {
    // Writes the built-in defaults joined with commas, for example "TLSv1.2" for both protocol
    // properties, and overwrites any earlier value; afterwards the getters return those same
    // defaults.
    setupHttpsSystemProperties(McOpt.opt(Joiner.on(PROTOCOL_CIPHERSUITE_SEPARATOR).join(DEFAULT_CLIENT_ENABLED_PROTOCOLS)),
        McOpt.opt(Joiner.on(PROTOCOL_CIPHERSUITE_SEPARATOR).join(DEFAULT_CLIENT_ENABLED_CIPHERSUITES)));
  }

  public static void setupHttpsCertificatesStartup() {
    McSecureClientCACertsConfigurator.createCombinedCACerts();
  }

  public static SecureRandom getSecureRandomNumberGenerator() {
    final SecureRandom secureRandom = new SecureRandom();
    secureRandom.nextInt(); // forces the generator to seed itself right away
    return secureRandom;
  }
}
