package com.zalralix.api.container;

import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.util.McFileResource;
import com.zalralix.util.errorhandling.McError;

import java.io.Serializable;

import jaxb.mdsl.structure.XContainer;

/**
 * Stand-in for the application server's container spec: a container definition file (MDSL) with
 * its structure, read by the stand-in MDSL reader when created and again after deserialization.
 */
public final class McContainerSpec implements MiContainerSpec, Serializable {

	private static final long serialVersionUID = 1L;

	private final McFileResource resource;
	private transient XContainer xContainer;

	private McContainerSpec(final McFileResource resource) {
		this.resource = resource;
		this.xContainer = parse(resource);
	}

	/**
	 * @throws McError if the definition cannot be parsed
	 */
	public static MiContainerSpec create(final McFileResource resource) {
		return new McContainerSpec(resource);
	}

	private static XContainer parse(final McFileResource resource) {
		try {
			return XContainer.unmarshal(resource.getContents());
		} catch (final McParseUtil.McParseFailedException e) {
			throw McError.create(e.getMessage() + " in " + resource.getOriginDescriptor(), e);
		}
	}

	@Override
	public McFileResource getResource() {
		return resource;
	}

	@Override
	public XContainer getXContainer() {
		if (xContainer == null) {
			xContainer = parse(resource);
		}
		return xContainer;
	}
}
