package com.zalralix.api.cache;

import com.zalralix.server.McSampleData;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * Stand-in for the application server's client configuration strategy: the configuration data
 * are the properties of client-configuration.properties in the sample folder, none when the file
 * is missing.
 */
public final class McClientConfigurationStrategy {

	private static final class McClientConfigurationData implements MiClientConfigurationData {

		private static final long serialVersionUID = 1L;

		private final Properties properties = new Properties();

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
		final McClientConfigurationData data = new McClientConfigurationData();
		try (Reader reader = Files.newBufferedReader(file)) {
			data.properties.load(reader);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		return data;
	}
}
