package com.zalralix.api.cache;

import com.zalralix.server.McSampleData;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stand-in for the application server's client configuration strategy: the configuration data
 * are the properties of client-configuration.properties in the sample folder, none when the file
 * is missing.
 */
public final class McClientConfigurationStrategy {

	private static final class McClientConfigurationData implements MiClientConfigurationData {

		private static final long serialVersionUID = 1L;

		private final TreeMap<String, String> properties = new TreeMap<>();

		@Override
		public String toString() {
			return "ClientConfigurationData" + properties;
		}
	}

	private McClientConfigurationStrategy() {
	}

	/**
	 * The configuration data, or null when the sample folder has none.
	 */
	public static MiClientConfigurationData getClientConfigurationData() {
		final Path file = McSampleData.file("client-configuration.properties");
		if (!Files.exists(file)) {
			return null;
		}
		final Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			properties.load(reader);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		final McClientConfigurationData data = new McClientConfigurationData();
		for (final Map.Entry<Object, Object> entry : properties.entrySet()) {
			data.properties.put((String) entry.getKey(), (String) entry.getValue());
		}
		return data;
	}
}
