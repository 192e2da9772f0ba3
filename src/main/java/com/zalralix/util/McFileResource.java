package com.zalralix.util;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A resource file's content with the key (file name) and description of where it came from.
 */
public class McFileResource implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kind of definition a resource holds.
	 */
	public enum MeType {
		/** Layout definition */
		MDML,
		/** Container (data) definition */
		MDSL
	}

	/**
	 * Serializable fields, so a key and description that are not Serializable make serialization
	 * fail.
	 */
	private final MiKey key;
	/**
	 * Shown only by toString().
	 */
	private final MeType type;
	private final String description;
	private final byte[] contents;

	public McFileResource(final MiKey key, final MeType type, final String description, final String content) {
		// A null content throws NullPointerException here.
		this(key, type, description, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * For binary resources such as images; text resources hold their content as UTF-8.
	 */
	public McFileResource(final MiKey key, final MeType type, final String description, final byte[] contents) {
		this.key = key;
		this.type = type;
		this.description = description;
		// The array is stored as given, not copied. Changes by the caller, or to the array
		// getContents() returns, change this resource.
		this.contents = contents;
	}

	/**
	 * Returns the stored array itself.
	 */
	public byte[] getContents() {
		return contents;
	}

	/**
	 * @return the key, whose asFilename() is the resource's file name
	 */
	public MiKey getDescriptor() {
		return key;
	}

	/**
	 * @return the description of the resource's origin
	 */
	public String getOriginDescriptor() {
		return description;
	}

	@Override
	public String toString() {
		return key + " (" + type + ", " + description + ")";
	}
}
