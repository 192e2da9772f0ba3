package com.zalralix.api.dialog;

import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.util.McFileResource;
import com.zalralix.util.typesafe.MiList;

import jaxb.mdml.structure.XMDML;

/**
 * Stand-in for the application server's dialog layout: a layout definition file (MDML), parsed
 * on first use with the stand-in MDML reader.
 */
public final class McDialogLayout implements MiDialogLayout {

	private static final long serialVersionUID = 1L;

	private final McFileResource resource;
	private transient XMDML xmdml;

	private McDialogLayout(final McFileResource resource) {
		this.resource = resource;
	}

	public static MiDialogLayout create(final McFileResource resource) {
		return new McDialogLayout(resource);
	}

	/**
	 * @return the layout of the container; the stand-in needs only its definition
	 */
	public static MiDialogLayout create(final McFileResource resource, final MiContainerName containerName,
			final MiList<MiContainerName> containerAliases) {
		return new McDialogLayout(resource);
	}

	/**
	 * @return the layout without definitions
	 */
	public static MiDialogLayout empty() {
		return new McDialogLayout(null);
	}

	@Override
	public XMDML getXmdml() throws Exception {
		if (xmdml == null) {
			xmdml = resource == null ? new XMDML() : XMDML.unmarshal(resource.getContents());
		}
		return xmdml;
	}
}
