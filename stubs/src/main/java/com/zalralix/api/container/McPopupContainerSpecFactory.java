package com.zalralix.api.container;

import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.util.McFileResource;

/**
 * Stand-in for the application server's popup container specs: the container definition (MDSL)
 * of a popup (an enumeration) searched through a foreign key, generated with one key field,
 * Literal, titled by the foreign key's name, that is also its filter.
 */
public final class McPopupContainerSpecFactory {

	private McPopupContainerSpecFactory() {
		// static factory
	}

	public static MiContainerSpec getPopupContainerSpec(final MiContainerPaneName containerPaneName, final MiForeignKeyDescriptor foreignKey)
			throws Exception {
		final String mdsl = "<Container name=\"" + containerPaneName.getContainerName().asString() + "\">\n" //
				+ "\t<Define>\n" //
				+ "\t\t<Field name=\"Literal\" title=\"" + foreignKey.getName().asString() + "\" key=\"true\"/>\n" //
				+ "\t</Define>\n" //
				+ "\t<Filter>\n" //
				+ "\t\t<Field name=\"Literal\"/>\n" //
				+ "\t</Filter>\n" //
				+ "</Container>\n";
		return McContainerSpec.create(new McFileResource(containerPaneName.getContainerName().asKey(), McFileResource.MeType.MDSL,
				"Generated popup container", mdsl));
	}
}
