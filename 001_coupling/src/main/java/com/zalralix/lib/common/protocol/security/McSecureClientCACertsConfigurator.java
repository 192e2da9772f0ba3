package com.zalralix.lib.common.protocol.security;

import com.zalralix.util.errorhandling.McError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;

/**
 * Combines the JVM's CA certificates with extra CA certificates (X.509 files, PEM or DER) from the
 * folder named by the system property "zalralix.cacerts.dir" into one trust store, and makes it the
 * JVM's default trust store (javax.net.ssl.trustStore). Without that folder nothing changes.
 */
public final class McSecureClientCACertsConfigurator {

	public static final String CA_CERTS_DIR_PROPERTY = "zalralix.cacerts.dir";

	private static final String JVM_CA_CERTS_PASSWORD = "changeit";

	private McSecureClientCACertsConfigurator() {
	}

	public static void createCombinedCACerts() {
		final String dir = System.getProperty(CA_CERTS_DIR_PROPERTY);
		final File[] certificateFiles = dir == null ? null : new File(dir).listFiles(File::isFile);
		if (certificateFiles == null || certificateFiles.length == 0) {
			return;
		}
		try {
			final KeyStore combined = KeyStore.getInstance(KeyStore.getDefaultType());
			combined.load(null, null);

			final Path jvmCACerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
			if (Files.isRegularFile(jvmCACerts)) {
				final KeyStore jvm = KeyStore.getInstance(KeyStore.getDefaultType());
				try (InputStream in = Files.newInputStream(jvmCACerts)) {
					jvm.load(in, JVM_CA_CERTS_PASSWORD.toCharArray());
				}
				for (final String alias : Collections.list(jvm.aliases())) {
					combined.setCertificateEntry(alias, jvm.getCertificate(alias));
				}
			}

			final CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			for (final File file : certificateFiles) {
				try (InputStream in = new FileInputStream(file)) {
					int index = 0;
					for (final Certificate certificate : certificateFactory.generateCertificates(in)) {
						combined.setCertificateEntry("zalralix-" + file.getName() + "-" + index++, certificate);
					}
				}
			}

			final Path trustStore = Files.createTempFile("zalralix-cacerts", ".p12");
			trustStore.toFile().deleteOnExit();
			try (OutputStream out = Files.newOutputStream(trustStore)) {
				combined.store(out, JVM_CA_CERTS_PASSWORD.toCharArray());
			}
			System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
			System.setProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
			System.setProperty("javax.net.ssl.trustStorePassword", JVM_CA_CERTS_PASSWORD);
		}
		catch (final IOException | GeneralSecurityException e) {
			throw McError.create("Could not combine the CA certificates of '" + dir + "' with the JVM's", e);
		}
	}
}
