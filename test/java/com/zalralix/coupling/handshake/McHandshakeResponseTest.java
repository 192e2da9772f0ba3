/*
 * Tests how McHandshakeResponse picks update sites out of a handshake's p2 section. The response
 * helper builds a handshake whose only section is a p2 configuration with the given sites and
 * non-versioned prefixes. Each test then reads the filtered lists back from the response. It
 * checks platform filtering, prefix matching on the last path segments, and the defaults when no
 * p2 section exists.
 */
package com.zalralix.coupling.handshake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

class McHandshakeResponseTest {

	/**
	 * Wraps the sites and prefixes in an otherwise empty handshake and passes an empty second
	 * list, so only the p2 section affects the results.
	 */
	private static McHandshakeResponse response(final List<URI> sites, final List<String> prefixes) {
		return new McHandshakeResponse(new McHandshake.Builder()
				.p2(new McP2Configuration.Builder().setUpdateSites(sites).setNonVersionedUpdateSitePrefixes(prefixes).build()).build(), List.of());
	}

	@Test
	void updateSitesAreThoseOfThisPlatform() throws Exception {
		// Built from the running platform's OS, windowing system and architecture, so this site is
		// the one that must survive on whichever host runs the test.
		final URI current = URI.create("http://h/p2/" + Platform.getOS() + "." + Platform.getWS() + "." + Platform.getOSArch() + "/");
		final URI windows32 = URI.create("http://h/p2/win32.win32.x86/");
		final URI common = URI.create("http://h/p2/common/");

		// The site for another platform is dropped, the generic site is kept, and the result keeps
		// the input order.
		assertEquals(List.of(current, common), response(List.of(current, windows32, common), List.of()).getUpdateSites());
	}

	@Test
	void nonVersionedSitesMatchAPrefixInTheLastTwoSegments() throws Exception {
		final URI trailingSlash = URI.create("http://h/core-12-3-repo.tar/");
		final URI secondLast = URI.create("http://h/a/core-1-2-repo.tar/win");
		final URI tooDeep = URI.create("http://h/core-1-2-repo.tar/a/b");
		final URI otherPrefix = URI.create("http://h/corex-1-2-repo.tar");
		final URI noNumbers = URI.create("http://h/core-a-2-repo.tar");
		// Expected matches with prefix "core": trailingSlash has it in the last non-empty segment
		// and secondLast one segment earlier. tooDeep has it three segments from the end,
		// otherPrefix has "corex", and noNumbers has a non-numeric part, so all three are
		// rejected.
		final McHandshakeResponse response = response(List.of(trailingSlash, tooDeep, secondLast, otherPrefix, noNumbers), List.of("core"));

		assertEquals(List.of(trailingSlash, secondLast), response.getNonVersionedUpdateSites());
		assertTrue(response.hasNonVersionedUpdateSites());
		// A list whose only site is too deep yields no non-versioned sites at all.
		assertFalse(response(List.of(tooDeep), List.of("core")).hasNonVersionedUpdateSites());
	}

	@Test
	void withoutP2SectionThereAreNoSitesAndTheWarningShows() throws Exception {
		// The empty handshake has no p2 section, so the lists fall back to empty and the
		// install-and-update warning defaults to shown.
		final McHandshakeResponse response = new McHandshakeResponse(McHandshake.empty(), List.of());

		assertTrue(response.getUpdateSites().isEmpty());
		assertFalse(response.hasNonVersionedUpdateSites());
		assertTrue(response.getShowInstallAndUpdateWarning());
	}
}
