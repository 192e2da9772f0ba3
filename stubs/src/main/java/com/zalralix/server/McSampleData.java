package com.zalralix.server;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the application server's data location: the sample folder (stubs/sample) that
 * holds the stand-in server's users, definition files and records. The system property
 * "zalralix.sample.dir" points elsewhere.
 */
public class McSampleData {

	public static Path dir() {
		return Paths.get(System.getProperty("zalralix.sample.dir", "stubs/sample"));
	}

	public static Path file(final String relativePath) {
		return dir().resolve(relativePath);
	}
}
