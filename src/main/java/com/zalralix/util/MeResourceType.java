package com.zalralix.util;

/**
 * Kinds of resource files the server provides; each has a file extension.
 */
public enum MeResourceType {
	/** Workspace definition */
	MWSL("mwsl"),
	/** Container (data) definition */
	MDSL("mdsl"),
	/** Layout definition */
	MDML("mdml"),
	/** Coupling configuration */
	MCSL("mcsl"),
	/** Client preference */
	MCPL("mcpl"),
	/** Menu definition */
	MMSL("mmsl"),
	/** Icon */
	IMAGE("png");

	private final String fileExtension;

	MeResourceType(final String fileExtension) {
		this.fileExtension = fileExtension;
	}

	/**
	 * @return the extension (lower case, without the dot), e.g. for name.concat(extension)
	 */
	public MiKey getFileExtension() {
		// A new key on every call, equal by value to the others.
		return McKey.key(fileExtension);
	}
}
