/*
 * Pairs a parsed handshake with the HTTP cookies received alongside it, and derives update-site
 * information from the handshake's P2 section. Update sites and non-versioned prefixes come
 * straight from McP2Configuration, with empty lists when that section is missing.
 * getNonVersionedUpdateSites keeps only the sites whose last path segments match one of the
 * prefixes followed by the repo.tar name pattern.
 */
package com.zalralix.coupling.handshake;

import com.google.common.collect.Lists;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class McHandshakeResponse {

	private final McHandshake handshake;

	private final List<HttpCookie> cookies;

	/**
	 * Requires two dash-separated digit runs between the prefix and "repo.tar". With prefix
	 * "core", the segment "core-12-3-repo.tar" matches but "core-12-repo.tar" does not.
	 */
	private static final String UPDATE_SITE_REPO_TAR_INFIX = "\\-[0-9]+\\-[0-9]+\\-";

	private static final String UPDATE_SITE_REPO_TAR_POSTFIX = "repo.tar";

	public McHandshakeResponse(final McHandshake handshake, final List<HttpCookie> cookies) {
		this.handshake = handshake;
		this.cookies = cookies;
	}

	public McHandshake getHandshake() {
		return this.handshake;
	}

	public MiList<URI> getUpdateSites() throws IOException {
		MiOpt<McP2Configuration> p2ConfigurationOpt = this.handshake.getP2Configuration();
		return p2ConfigurationOpt.isDefined() ? p2ConfigurationOpt.get().getUpdateSitesForCurrentPlatform() : McTypeSafe.<URI> emptyList();
	}

	public MiList<String> getNonVersionedUpdateSitePrefixes() throws IOException {
		MiOpt<McP2Configuration> p2ConfigurationOpt = this.handshake.getP2Configuration();
		return p2ConfigurationOpt.isDefined() ? p2ConfigurationOpt.get().getNonVersionedUpdateSitePrefixes() : McTypeSafe.<String> emptyList();
	}

	public boolean getShowInstallAndUpdateWarning() {
		// Defaults to true when the handshake has no P2 section.
		return this.handshake.getP2Configuration().mapElse(t -> t.getShowInstallAndUpdateWarning(), true);
	}

	private static boolean isNonVersionedUpdateSite(final MiList<String> nonVersionedUpdateSitePrefixes, final URI updateSite) {

		for (String nonVersionedUpdateSitePrefix : nonVersionedUpdateSitePrefixes) {
			// The prefix is quoted, so regex characters in it match literally, and matches()
			// requires the whole segment to fit the pattern.
			Pattern updateSitePattern = Pattern.compile(Pattern.quote(nonVersionedUpdateSitePrefix) + UPDATE_SITE_REPO_TAR_INFIX + Pattern.quote(UPDATE_SITE_REPO_TAR_POSTFIX));
			// split with limit -1 keeps trailing empty strings, and reversing then taking two
			// checks the last two segments. For example, "/a/core-1-2-repo.tar/" gives "" and
			// "core-1-2-repo.tar", and the empty one is skipped below.
			List<String> trailingUpdateSitePathSegments = Lists.reverse(Arrays.stream(updateSite.getPath().split("/", -1))
					.collect(Collectors.toList())).stream()
					.limit(2)
					.collect(Collectors.toList());

			for (String updateSiteSegment : trailingUpdateSitePathSegments) {
				if (!updateSiteSegment.isEmpty() && updateSitePattern.matcher(updateSiteSegment).matches()) {
					return true;
				}
			}
		}
		return false;
	}

	public MiList<URI> getNonVersionedUpdateSites() throws IOException {
		// Keeps the order of the update sites. With no prefixes the result is empty.
		MiList<URI> nonVersionedUpdateSites = McTypeSafe.createArrayList();

		MiList<URI> updateSites = getUpdateSites();
		MiList<String> nonVersionedUpdateSitePrefixes = this.getNonVersionedUpdateSitePrefixes();

		for (URI updateSite : updateSites) {
			if (isNonVersionedUpdateSite(nonVersionedUpdateSitePrefixes, updateSite)) {
				nonVersionedUpdateSites.add(updateSite);
			}
		}

		return nonVersionedUpdateSites;
	}

	public boolean hasNonVersionedUpdateSites() throws IOException {
		return !getNonVersionedUpdateSites().isEmpty();
	}

	public List<HttpCookie> getCookies() {
		return this.cookies;
	}

	@Override
	public String toString() {
		return "McHandshakeResponse [handshake=" + this.handshake + ", cookies=" + this.cookies + "]";
	}
}
