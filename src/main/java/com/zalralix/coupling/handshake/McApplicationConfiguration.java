/*
 * Holds the list of installed databases carried in a handshake and supplies the Gson adapters that
 * convert it to and from JSON. Serializer writes an object with a "databases" array whose entries
 * carry company and shortname strings, and Deserializer reads the same shape back, turning each
 * string into a key through McKey.key. Both adapters are enum singletons handed out by the
 * package-private serializer() and deserializer() methods, which McHandshakeReader registers on
 * its shared Gson.
 */
package com.zalralix.coupling.handshake;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.zalralix.api.connection.McDatabaseInfo;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class McApplicationConfiguration {

	private enum Deserializer implements JsonDeserializer<McApplicationConfiguration> {
		INSTANCE;
		@Override
		public McApplicationConfiguration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Input that is not a JSON object yields the shared EMPTY instance rather than an
			// exception.
			if (json != null && json.isJsonObject()) {
				JsonObject jsonObject = json.getAsJsonObject();
				return new McApplicationConfiguration(dbList(jsonObject.get(McHandshakeConstants.DATABASES_CONFIGURATION_PROPERTY_NAME)));
			}
			return EMPTY;
		}

		private List<McDatabaseInfo> dbList(final JsonElement element) {
			List<McDatabaseInfo> dbList = new ArrayList<>();
			// Anything other than an array yields an empty list, and array entries keep their
			// order.
			if (element.isJsonArray()) {
				for (JsonElement jsonElement : element.getAsJsonArray()) {
					dbList.add(dbInfo(jsonElement));
				}
				return dbList;
			}
			return dbList;
		}

		private McDatabaseInfo dbInfo(JsonElement element) {
			// Each entry must be a JSON object; getAsJsonObject throws IllegalStateException
			// otherwise, which McHandshake's application() catches and logs, leaving the section
			// unset.
			JsonObject dbElement = element.getAsJsonObject();
			MiKey company = McKey.key(dbElement.get(McHandshakeConstants.COMPANY_CONFIGURATION_PROPERTY_NAME).getAsString());
			MiKey shortname = McKey.key(dbElement.get(McHandshakeConstants.SHORTNAME_CONFIGURATION_PROPERTY_NAME).getAsString());
			return new McDatabaseInfo(company, shortname);
		}

	}

	private enum Serializer implements JsonSerializer<McApplicationConfiguration> {
		INSTANCE;
		@Override
		public JsonElement serialize(final McApplicationConfiguration src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject json = new JsonObject();
			JsonArray databases = new JsonArray();
			// Entries are written in list order, the same order dbList reads them back in, so a
			// round trip keeps the order.
			for (McDatabaseInfo dbInfo : src.getInstalledDatabases()) {
				JsonObject dbElement = new JsonObject();
				dbElement.addProperty(McHandshakeConstants.COMPANY_CONFIGURATION_PROPERTY_NAME, dbInfo.getCompany().asString());
				dbElement.addProperty(McHandshakeConstants.SHORTNAME_CONFIGURATION_PROPERTY_NAME, dbInfo.getShortname().asString());
				databases.add(dbElement);
			}
			json.add(McHandshakeConstants.DATABASES_CONFIGURATION_PROPERTY_NAME, databases);
			return json;
		}
	}

	/**
	 * Shared by empty() and by the deserializer for non-object input, so every such caller gets
	 * the same list object.
	 */
	private static McApplicationConfiguration EMPTY = new McApplicationConfiguration(new ArrayList<McDatabaseInfo>());

	public static McApplicationConfiguration empty() {
		return McApplicationConfiguration.EMPTY;
	}

	private final List<McDatabaseInfo> installedDatabases;

	/**
	 * The list is stored as given, so later changes made through the caller's reference show
	 * through getInstalledDatabases.
	 */
	public McApplicationConfiguration(final List<McDatabaseInfo> installedDatabases) {
		this.installedDatabases = installedDatabases;
	}

	public List<McDatabaseInfo> getInstalledDatabases() {
		return installedDatabases;
	}

	static JsonSerializer<McApplicationConfiguration> serializer() {
		return Serializer.INSTANCE;
	}

	static JsonDeserializer<McApplicationConfiguration> deserializer() {
		return Deserializer.INSTANCE;
	}

}
