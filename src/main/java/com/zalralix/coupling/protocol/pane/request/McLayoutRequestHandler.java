/*
 * Loads named MDML layouts through a resource provider, and can also build a default filter layout
 * from a container spec. getLayouts fetches each name through getLayout and parses every resource
 * with McDialogLayout.create into a map keyed by layout name. createDefaultLayout takes up to
 * MAX_FIELDS non-secret filter fields and renders each one as an escaped Field element with
 * addField. It fills the shared MDML template with them, wraps the text in an in-memory
 * McFileResource and parses it the same way.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.McResourceNotFoundException;
import com.zalralix.api.MiResourceProvider;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.McLayoutMap;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutMap;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.lib.parser.mdsl.McMdslUtils;
import com.zalralix.util.McFileResource;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiList;

import java.text.MessageFormat;

import jaxb.mdml.structure.XMDMLBase;
import jaxb.mdsl.structure.XBaseFilter;
import jaxb.mdsl.structure.XDefine;
import jaxb.mdsl.structure.XField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McLayoutRequestHandler {

	@SuppressWarnings("unused")
	private static Logger logger = LoggerFactory.getLogger(McLayoutRequestHandler.class);

	/**
	 * Read once from a new XMDMLBase, so each generated document carries the highest version that
	 * binding reports; it fills placeholder {2}.
	 */
	static private final String maxVersion = new XMDMLBase().getMaxVersion();
	/**
	 * Placeholders: {0} is the layout source, {2} the MDML version and {3} the rendered Field
	 * lines, which appear twice, once in the compact column list and once in the full one. {1} has
	 * no slot, so the empty string passed for it never appears in the output.
	 */
	static private final String mdmlStandard = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
			+ "<MDML version=\"{2}\" xmlns=\"http://www.deltek.com/ns/mdml\">\n" //
			+ "\t <Layout source=\"{0}\">\n" //
			+ "\t\t <FilterPane>\n" //
			+ "\t\t\t<Filter><Compact><Columns>{3}</Columns></Compact><Columns>\n{3}\t\t\t</Columns></Filter>\n" //
			+ "\t\t</FilterPane>\n" //
			+ "\t</Layout>\n" //
			+ "</MDML>\n";
	/**
	 * Both formats are static instances that every call to createDefaultLayout and addField
	 * reuses.
	 */
	static private final MessageFormat mdmlFormat = new MessageFormat(mdmlStandard);
	static private final MessageFormat fieldFormat = new MessageFormat("\t\t\t\t<Field title=\"{0}\" source=\"{1}\" /> \n");
	/**
	 * Upper limit on fields in the default layout; secret fields skipped along the way do not
	 * count toward it.
	 */
	static private int MAX_FIELDS = 5;

	public static McFileResource getLayout(MiLayoutName name, MiResourceProvider resourceProvider) throws McResourceNotFoundException {
		return resourceProvider.getResource(name.asKey(), MeResourceType.MDML);
	}

	/**
	 * Stops with the exception at the first name whose resource cannot be found, so no partly
	 * filled map is returned. Every layout is parsed with the same container name and alias list.
	 */
	public static MiLayoutMap getLayouts(Iterable<MiLayoutName> layoutNames, MiContainerName containerSourceName,
			MiList<MiContainerName> containerSourceAliases, MiResourceProvider resourceProvider)
			throws McResourceNotFoundException {
		McLayoutMap map = new McLayoutMap();
		for (MiLayoutName layoutName : layoutNames) {
			McFileResource layoutResource = getLayout(layoutName, resourceProvider);
			MiDialogLayout dialogLayout = McDialogLayout.create(layoutResource, containerSourceName, containerSourceAliases);
			map.put(layoutName, dialogLayout);
		}
		return map;
	}

	/**
	 * Creates a default filter layout from the first non-secret fields of the container's filter pane.
	 */
	public static MiLayoutMap createDefaultLayout(MiContainerSpec dialogSpec) {
		McLayoutMap map = new McLayoutMap();

		// The loop below reads xPane with get(), so the container must define a filter.
		MiOpt<XBaseFilter> xPane = McMdslUtils.getFilter(dialogSpec.getXContainer());
		XDefine xDefine = dialogSpec.getXContainer().getDefine();

		StringBuffer mdmlLayout = new StringBuffer();
		StringBuilder newFields = new StringBuilder();
		int noOfFieldsChosen = 0;

		String strContainer = dialogSpec.getXContainer().getName();
		MiContainerName containerName = McContainerName.create(strContainer);
		MiLayoutName layoutName = McLayoutName.create(containerName);
		MiList<MiContainerName> aliasIdList = McMdslUtils.getAliasContainerList(dialogSpec.getXContainer(), true);

		// Example with seven fields where the second is secret: fields 1, 3, 4, 5 and 6 are taken,
		// and the loop stops before the seventh.
		for (XField field : McMdslUtils.getFields(xPane.get(), xDefine)) {
			if (field.isSecret()) {
				continue;
			}
			newFields.append(addField(field));
			noOfFieldsChosen++;
			if (noOfFieldsChosen >= MAX_FIELDS) {
				break;
			}
		}

		String name = containerName.asString();
		// The order matches the template placeholders {0} to {3}.
		Object[] mdmlValues = { name, "", maxVersion, newFields.toString() };
		mdmlFormat.format(mdmlValues, mdmlLayout, null);

		if (logger.isDebugEnabled()) {
			logger.debug("{}", mdmlLayout);
		}

		// Wraps the generated text in a resource under the container's key; the description text
		// marks it as generated, not loaded.
		McFileResource resource = new McFileResource(containerName.asKey(), McFileResource.MeType.MDML, "Auto-generated layout", mdmlLayout.toString());

		MiDialogLayout layout = McDialogLayout.create(resource, containerName, aliasIdList);
		// The map holds a single entry, keyed by the layout name derived from the container name.
		map.put(layoutName, layout);
		return map;
	}

	private static String addField(XField field) {

		String title = field.getTitle();
		// A null title becomes an empty attribute. Example: title "A & B" with field name "amt"
		// renders as <Field title="A &amp; B" source="amt" /> followed by a newline.
		Object[] fieldValues = { title==null ? "": escapeXml(title), escapeXml(field.getName()) };
		StringBuffer fieldBuilder = new StringBuffer();
		fieldFormat.format(fieldValues, fieldBuilder, null);
		return fieldBuilder.toString();
	}

	// Escapes characters that would break the generated XML attribute values.
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// "&" must be replaced first. Otherwise the ampersands introduced by the later entities
		// would be escaped again, turning "<" into "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
