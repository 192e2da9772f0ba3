/*
 * Holds the update-site settings received in a handshake: update-site URIs, prefixes of update
 * sites that are not versioned, and a flag for showing an install-and-update warning. Instances
 * come from the Gson deserializer returned by deserializer() or from the Builder, and both go
 * through the private constructor. That constructor copies each list into an unmodifiable one, so
 * an instance does not change after construction. Missing or malformed JSON falls back to empty
 * lists and a warning flag of true. getUpdateSitesForCurrentPlatform filters the stored sites
 * against the OS, windowing system and architecture reported by the Eclipse Platform.
 */
package com.zalralix.coupling.handshake;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McP2Configuration {

	/**
	 * Single-element enum acting as a stateless Gson deserializer; it reads each member by hand so
	 * that one bad array element is logged and dropped instead of failing the whole object.
	 */
	private enum Deserializer implements JsonDeserializer<McP2Configuration> {
		INSTANCE;

		@Override
		public McP2Configuration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// A null argument, JSON null or any non-object value yields the shared EMPTY instance
			// rather than an exception.
			if ((json != null) && json.isJsonObject()) {
				JsonObject jsonObject = json.getAsJsonObject();
				return new McP2Configuration(
					toList(jsonObject.get("updateSites"), context, URI.class),
					toList(jsonObject.get("nonVersionedUpdateSitePrefixes"), context, String.class),
					getBooleanIf(jsonObject, "showInstallAndUpdateWarning", true));
			}
			return empty();
		}

		private static boolean getBooleanIf(JsonObject jsonObject, String memberName, boolean defaultBoolean) {
			// An absent member gives the default, so a missing "showInstallAndUpdateWarning" means
			// true; a present value is converted by getAsBoolean outside any try, so a conversion
			// failure leaves deserialize.
			return jsonObject.has(memberName) ? jsonObject.get(memberName).getAsBoolean() : defaultBoolean;
		}

		private <T extends Object> List<T> toList(JsonElement json, JsonDeserializationContext context, Class<T> clazz) {
			// An absent member or a value that is not an array, such as a single string, gives an
			// immutable empty list.
			if ((json != null) && json.isJsonArray()) {
				JsonArray jsonArray = json.getAsJsonArray();
				return toList(jsonArray, context, clazz);
			}
			return Collections.emptyList();
		}

		private <T extends Object> List<T> toList(JsonArray jsonArray, JsonDeserializationContext context, Class<T> clazz) {
			ArrayList<T> result = new ArrayList<>(jsonArray.size());
			for (JsonElement element : jsonArray) {
				// Each element is deserialized on its own, and any Throwable is caught and logged,
				// so an array with one good and one bad URI yields a one-element list.
				try {
					T value = context.deserialize(element, clazz);
					result.add(value);
				} catch (Throwable t) {
					if (logger.isErrorEnabled()) {
						logger.error(new StringBuilder().append("Invalid '").append(clazz.getName()).append("' in handshake").toString(), t);
					}
				}
			}
			return result;
		}

	}

	private final static Logger logger = LoggerFactory.getLogger(McP2Configuration.class);

	static JsonDeserializer<McP2Configuration> deserializer() {
		return Deserializer.INSTANCE;
	}

	/**
	 * Shared fallback instance; its warning flag of true matches the deserializer default and the
	 * Builder default.
	 */
	private static final McP2Configuration EMPTY = new McP2Configuration(Collections.<URI>emptyList(), Collections.<String> emptyList(), true);

	public static McP2Configuration empty() {
		return EMPTY;
	}

	@SerializedName("updateSites")
	private final List<URI> updateSites;
	@SerializedName("nonVersionedUpdateSitePrefixes")
	private final List<String> nonVersionedUpdateSitePrefixes;
	@SerializedName("showInstallAndUpdateWarning")
	private final boolean showInstallAndUpdateWarning;

	private McP2Configuration(List<URI> updateSites, List<String> nonVersionedUpdateSitePrefixes, boolean showInstallAndUpdateWarning) {
		this.updateSites = copy(updateSites);
		this.nonVersionedUpdateSitePrefixes = copy(nonVersionedUpdateSitePrefixes);
		this.showInstallAndUpdateWarning = showInstallAndUpdateWarning;
	}

	/**
	 * Null and empty both map to the immutable empty list; otherwise a snapshot is taken, so later
	 * edits to the caller's list, such as one held by a Builder, do not show through.
	 */
	private final static <T> List<T> copy(List<T> list) {
		if (list == null || list.isEmpty()) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableList(new ArrayList<>(list));
		}
	}

	public List<URI> getUpdateSites() {
		return updateSites;
	}

	/**
	 * Wraps the stored list in the project's MiList type on each call.
	 */
	public MiList<String> getNonVersionedUpdateSitePrefixes() {
		return McTypeSafe.unmodifiableList(nonVersionedUpdateSitePrefixes);
	}

	/**
	 * Keeps sites built for the running platform and sites that name neither "win32" nor "macosx",
	 * and drops other Windows or Mac sites containing "x86". Example on a win32/win32/x86_64 host:
	 * ".../win32.win32.x86" lacks "x86_64" and is dropped, while ".../linux.gtk.x86_64" fails the
	 * first test but passes the second and is kept.
	 */
	public MiList<URI> getUpdateSitesForCurrentPlatform() {
		List<URI> result = new ArrayList<>();
		for (URI updateSite : getUpdateSites()) {
			String urlString = updateSite.toString();
			// The match test must come first: a matching x86_64 site also contains the substring
			// "x86" and would otherwise be dropped by the next branch.
			if (urlString.contains(Platform.getOS()) && urlString.contains(Platform.getWS()) && urlString.contains(Platform.getOSArch())) {
				result.add(updateSite);
			} else if ((urlString.contains("win32") || urlString.contains("macosx")) && urlString.contains("x86")) {
				// Skip 32-bit update sites for Windows and Mac that don't match the current platform.
				continue;
			} else {
				// All other update sites are kept
				result.add(updateSite);
			}
		}
		return McTypeSafe.unmodifiableList(result);
	}

	public boolean getShowInstallAndUpdateWarning() {
		return showInstallAndUpdateWarning;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = (prime * result) + ((nonVersionedUpdateSitePrefixes == null) ? 0 : nonVersionedUpdateSitePrefixes.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = (prime * result) + (showInstallAndUpdateWarning ? 1231 : 1237);
		result = (prime * result) + ((updateSites == null) ? 0 : updateSites.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		McP2Configuration other = (McP2Configuration)obj;
		if (nonVersionedUpdateSitePrefixes == null) {
			if (other.nonVersionedUpdateSitePrefixes != null) {
				return false;
			}
		} else if (!nonVersionedUpdateSitePrefixes.equals(other.nonVersionedUpdateSitePrefixes)) {
			return false;
		}
		if (showInstallAndUpdateWarning != other.showInstallAndUpdateWarning) {
			return false;
		}
		if (updateSites == null) {
			if (other.updateSites != null) {
				return false;
			}
		} else if (!updateSites.equals(other.updateSites)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// The warning flag is not included in this text.
		return new StringBuilder().append("McUpdateSites").append(" [updateSites=").append(updateSites).append("nonVersionedUpdateSitePrexies=").append(nonVersionedUpdateSitePrefixes).append("]")
			.toString();
	}

	/**
	 * Defaults match EMPTY. Setters store the caller's list as given, and build() copies it, so
	 * one Builder can produce several instances that later edits cannot affect; a null list
	 * becomes empty.
	 */
	public final static class Builder {
		private List<URI> updateSites = Collections.emptyList();
		private List<String> nonVersionedUpdateSitePrefixes = Collections.emptyList();
		private boolean showInstallAndUpdateWarning = true;

		public Builder setUpdateSites(List<URI> newUpdateSites) {
			this.updateSites = newUpdateSites;
			return this;
		}

		public Builder setNonVersionedUpdateSitePrefixes(List<String> newNonVersionedUpdateSitePrefixes) {
			this.nonVersionedUpdateSitePrefixes = newNonVersionedUpdateSitePrefixes;
			return this;
		}

		public Builder setShowInstallAndUpdateWarning(boolean newShowInstallAndUpdateWarning) {
			this.showInstallAndUpdateWarning = newShowInstallAndUpdateWarning;
			return this;
		}

		public McP2Configuration build() {
			return new McP2Configuration(updateSites, nonVersionedUpdateSitePrefixes, showInstallAndUpdateWarning);
		}
	}

}
