package com.zalralix.api.parsers.mcsl;

import com.zalralix.api.parsers.common.McXmlReader;
import com.zalralix.util.McFileResource;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's coupling configuration (MCSL) reader: the files, root
 * element CouplingConfiguration each, read with the JDK's DOM parser, root configuration first.
 */
public final class McCouplingServiceConfigurationSpec implements MiCouplingServiceConfigurationSpec {

	private final List<Element> configurations;

	private McCouplingServiceConfigurationSpec(final List<Element> configurations) {
		this.configurations = configurations;
	}

	public static MiCouplingServiceConfigurationSpec create(final MiList<McFileResource> files) throws Exception {
		final List<Element> configurations = new ArrayList<>();
		for (final McFileResource file : files) {
			configurations.add(McXmlReader.parse(file.getContents(), "CouplingConfiguration"));
		}
		return new McCouplingServiceConfigurationSpec(configurations);
	}

	/**
	 * @return the CouplingConfiguration elements in the order of the files
	 */
	public List<Element> getConfigurations() {
		return configurations;
	}
}
