package com.zalralix.api.dialog;

import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.util.McFileResource;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import jaxb.mdml.structure.XMDML;

/**
 * Stand-in for the application server's dialog layout: a layout definition file (MDML), parsed
 * on first use with the stand-in MDML reader, and the container it is for when known.
 */
public final class McDialogLayout implements MiDialogLayout {

	private static final long serialVersionUID = 1L;

	private final McFileResource resource;
	private final MiContainerName containerName;
	private final MiList<MiContainerName> containerAliases;
	private transient XMDML xmdml;

	private McDialogLayout(final McFileResource resource, final MiContainerName containerName, final MiList<MiContainerName> containerAliases) {
		this.resource = resource;
		this.containerName = containerName;
		this.containerAliases = containerAliases;
	}

	/**
	 * @return a layout not bound to a container (e.g. an included fragment)
	 */
	public static MiDialogLayout create(final McFileResource resource) {
		return new McDialogLayout(resource, null, McTypeSafe.<MiContainerName> createArrayList());
	}

	/**
	 * @return the layout of the container, which is also known by the aliases
	 */
	public static MiDialogLayout create(final McFileResource resource, final MiContainerName containerName,
			final MiList<MiContainerName> containerAliases) {
		return new McDialogLayout(resource, containerName, containerAliases);
	}

	/**
	 * @return the layout without definitions
	 */
	public static MiDialogLayout empty() {
		return new McDialogLayout(null, null, McTypeSafe.<MiContainerName> createArrayList());
	}

	@Override
	public XMDML getXmdml() throws Exception {
		if (xmdml == null) {
			xmdml = resource == null ? new XMDML() : XMDML.unmarshal(resource.getContents());
		}
		return xmdml;
	}

	@Override
	public String toString() {
		return "McDialogLayout [" + (resource == null ? "empty" : resource.getDescriptor().asString())
				+ (containerName == null ? "" : " of " + containerName.asString() + " " + containerAliases) + "]";
	}
}
