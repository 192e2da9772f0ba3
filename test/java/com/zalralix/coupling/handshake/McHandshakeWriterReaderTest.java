/*
 * Round-trips handshakes through McHandshakeWriter and McHandshakeReader and checks how the reader
 * treats bad input. The first test fills every section, writes it to bytes, and reads the UTF-8
 * text back into an equal handshake. It also checks that the read copy's typed getters return the
 * original values. The other tests give the reader JSON text directly. Unparseable text fails, a
 * non-object becomes the empty handshake, and malformed sections are dropped or defaulted. Version
 * strings are parsed only when their getters run.
 */
package com.zalralix.coupling.handshake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.connection.McDatabaseInfo;
import com.zalralix.api.version.McCompatibilityRule;
import com.zalralix.api.version.McVersion;
import com.zalralix.api.version.McVersionRange;
import com.zalralix.api.version.MiCompatibilityRule;
import com.zalralix.api.version.MiVersionRange;
import com.zalralix.util.McKey;
import com.zalralix.util.errorhandling.McError;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class McHandshakeWriterReaderTest {

	@Test
	void writtenHandshakeIsReadBack() throws Exception {
		// The Mux-RMI section is filled in with a websocket transport, keep-alive timings and
		// socket options, so every nested part is serialized.
		final McMuxRMIConfiguration muxrmi = new McMuxRMIConfiguration(new McTransport.WebSockets(URI.create("ws://127.0.0.1:8080/muxrmi"), 65536),
				false, true, 4096, 8192, new McMuxRMIConfiguration.KeepAlive.Builder().interval(30).sendMargin(5).recvMargin(10).pollInterval(1).idleLifetime(600).build(),
				new McMuxRMIConfiguration.Socket.Builder().soTimeout(60).soLinger(0).tcpNoDelay(true).build());
		// Supports [2.0,3.0) but desupports 2.0.1, so both range lists of the rule carry one entry
		// to check after reading.
		final MiCompatibilityRule rule = new McCompatibilityRule.McBuilder().support(McVersionRange.parse("[2.0,3.0)")).desupport(McVersionRange.parse("2.0.1"))
				.build();
		final McHandshake handshake = new McHandshake.Builder()
				.p2(new McP2Configuration.Builder().setUpdateSites(List.of(URI.create("http://127.0.0.1/sites/core-1-2-repo.tar/")))
						.setNonVersionedUpdateSitePrefixes(List.of("core")).setShowInstallAndUpdateWarning(false).build())
				.muxrmi(muxrmi)
				.version(new McVersionConfiguration.McBuilder(McVersion.McBuilder.parse("2.1.0.beta")).compatibility(rule).build())
				.application(new McApplicationConfiguration(List.of(new McDatabaseInfo(McKey.key("ACME"), McKey.key("prod")))))
				.build();
		final McHandshakeWriter writer = new McHandshakeWriter(handshake);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.writeHandshake(out);
		// The length the writer reports must equal the bytes it actually writes, so a sender can
		// declare the length before streaming the body.
		assertEquals(writer.getHandshakeContentLength(), out.size());

		// The reader takes a String, so the written bytes are decoded as UTF-8 first.
		final McHandshake read = McHandshakeReader.getInstance().readHandshake(out.toString(StandardCharsets.UTF_8));

		assertEquals(handshake, read);
		// The remote protocol key is derived from which connection section the handshake holds.
		// Here that is the muxrmi section.
		assertEquals("muxrmi", read.getRemoteProtocolKey().asString());
		final McMuxRMIConfiguration readMuxrmi = read.getMuxRMIConfiguration().get();
		// validate throws McError on an incomplete configuration, so passing here shows the read
		// copy kept its transport.
		readMuxrmi.validate();
		assertEquals(30, readMuxrmi.getKeepAlive().getIntervalSec());
		assertTrue(readMuxrmi.getSocket().getTcpNoDelay());
		final McVersionConfiguration version = read.getVersionConfiguration().get();
		assertEquals("2.1.0.beta", version.getServerVersion().dumpAsVersionString());
		assertEquals(List.of("[2.0,3.0)"), dumps(version.getCompatibilityRule().getCompatibleRanges()));
		assertEquals(List.of("2.0.1"), dumps(version.getCompatibilityRule().getIncompatibleRanges()));
		final McDatabaseInfo database = read.getApplicationConfiguration().get().getInstalledDatabases().get(0);
		assertEquals("ACME", database.getCompany().asString());
		assertEquals("prod", database.getShortname().asString());
		assertFalse(read.getP2Configuration().get().getShowInstallAndUpdateWarning());
	}

	/**
	 * Turns ranges into their version-range strings, so the assertions compare text rather than
	 * relying on equality of range objects.
	 */
	private static List<String> dumps(final Iterable<MiVersionRange> ranges) {
		final List<String> result = new ArrayList<>();
		ranges.forEach(range -> result.add(range.dumpAsVersionRangeString()));
		return result;
	}

	@Test
	void unreadableJsonIsAnErrorNamingTheInput() {
		// Truncated JSON fails with McError, and the message quotes the input so the bad payload
		// can be seen in logs.
		final McError error = assertThrows(McError.class, () -> McHandshakeReader.getInstance().readHandshake("{\"p2\": [1,"));
		assertTrue(error.getMessage().contains("{\"p2\": [1,"));
	}

	@Test
	void nonObjectGivesTheEmptyHandshake() {
		// Valid JSON that is not an object is not an error; it reads as the handshake with no
		// sections.
		assertEquals(McHandshake.empty(), McHandshakeReader.getInstance().readHandshake("[]"));
	}

	@Test
	void malformedSectionIsDroppedAndTheRestKept() {
		// muxrmi is a number, not an object, so that section is dropped. Inside p2 only the
		// unparseable URI is lost and the valid one is kept.
		final McHandshake read = McHandshakeReader.getInstance().readHandshake("{\"muxrmi\": 5, \"p2\": {\"updateSites\": [\"http://h/a\", \"::bad uri\"]}}");
		assertFalse(read.getMuxRMIConfiguration().isDefined());
		// With no muxrmi section left there is nothing to derive the remote protocol key from.
		assertTrue(read.getRemoteProtocolKey().isUndefined());
		final McP2Configuration p2 = read.getP2Configuration().get();
		assertEquals(List.of(URI.create("http://h/a")), p2.getUpdateSites());
		// Fields missing from the p2 object take defaults: no prefixes and the warning shown.
		assertTrue(p2.getNonVersionedUpdateSitePrefixes().isEmpty());
		assertTrue(p2.getShowInstallAndUpdateWarning());
	}

	@Test
	void malformedVersionFailsOnlyWhenRead() {
		// Neither version string is valid, yet reading succeeds, because the section holds the raw
		// strings until they are asked for.
		final McHandshake read = McHandshakeReader.getInstance()
				.readHandshake("{\"version\": {\"serverVersion\": \"one.two\", \"allowedClientVersions\": [\"[1.0\"], \"deniedClientVersions\": []}}");
		final McVersionConfiguration version = read.getVersionConfiguration().get();
		assertThrows(IllegalArgumentException.class, version::getServerVersion);
		assertThrows(IllegalArgumentException.class, version::getCompatibilityRule);
	}

	@Test
	void muxrmiWithoutTransportFailsValidation() {
		// A muxrmi object without a transport is still read, and only the explicit validate call
		// rejects it.
		final McHandshake read = McHandshakeReader.getInstance().readHandshake("{\"muxrmi\": {\"useEncryption\": false}}");
		assertThrows(McError.class, () -> read.getMuxRMIConfiguration().get().validate());
	}
}
