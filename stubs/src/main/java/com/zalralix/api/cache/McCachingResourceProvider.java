package com.zalralix.api.cache;

import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.server.McSampleData;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * Stand-in for the application server's store of definition files: serves the files
 * resources/&lt;Name&gt;.&lt;extension&gt; of the sample folder, read anew on every call. A layout
 * (MDML) or container definition (MDSL) is keyed by its name, its type going with the resource;
 * any other resource is keyed by its file name (name.extension).
 */
public final class McCachingResourceProvider implements MiResourceProvider {

	private static final McCachingResourceProvider INSTANCE = new McCachingResourceProvider();

	private McCachingResourceProvider() {
		// singleton
	}

	public static MiResourceProvider getResourceProvider() {
		return INSTANCE;
	}

	@Override
	public McFileResource getResource(final MiKey name, final MeResourceType type) throws McResourceNotFoundException {
		final Path file = directory().resolve(name.asString() + extension(type));
		if (!Files.isRegularFile(file)) {
			throw new McResourceNotFoundException("No " + type + " resource '" + name.asString() + "' (" + file + ")");
		}
		return read(name, type, file);
	}

	/**
	 * @return all resources of the type, ordered by file name
	 */
	@Override
	public MiList<McFileResource> getResources(final MeResourceType type) {
		final String suffix = extension(type);
		final List<Path> files;
		try (Stream<Path> stream = Files.list(directory())) {
			files = stream.filter(file -> file.toString().endsWith(suffix)).sorted().toList();
		} catch (final IOException e) {
			throw McError.create("Cannot list " + directory(), e);
		}
		final MiList<McFileResource> resources = McTypeSafe.createArrayList();
		for (final Path file : files) {
			final String fileName = file.getFileName().toString();
			resources.add(read(McKey.key(fileName.substring(0, fileName.length() - suffix.length())), type, file));
		}
		return resources;
	}

	private static Path directory() {
		return McSampleData.file("resources");
	}

	private static String extension(final MeResourceType type) {
		return "." + type.getFileExtension().asString();
	}

	private static McFileResource read(final MiKey name, final MeResourceType type, final Path file) {
		final byte[] content;
		try {
			content = Files.readAllBytes(file);
		} catch (final IOException e) {
			throw McError.create("Cannot read " + file, e);
		}
		if (type == MeResourceType.MDML || type == MeResourceType.MDSL) {
			return new McFileResource(name, McFileResource.MeType.valueOf(type.name()), file.toString(), content);
		}
		return new McFileResource(name.concat(type.getFileExtension()), null, file.toString(), content);
	}
}
