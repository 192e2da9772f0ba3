package jaxb.mdml.structure;

import com.zalralix.api.parsers.common.McXmlReader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDML structure classes: a define block; an Include
 * element becomes an XInclude, any other definition stays its DOM element.
 */
public class XDefine {

	private final List<Object> definitions = new ArrayList<>();

	private XDefine(final Element element) {
		for (final Element definition : McXmlReader.children(element)) {
			if ("Include".equals(definition.getTagName())) {
				definitions.add(new XInclude(definition.getAttribute("fragment")));
			} else {
				definitions.add(definition);
			}
		}
	}

	static XDefine of(final Element element) {
		return element == null ? null : new XDefine(element);
	}

	public List<Object> getDefinitions() {
		return definitions;
	}
}
