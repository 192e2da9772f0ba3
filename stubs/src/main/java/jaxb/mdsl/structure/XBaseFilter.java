package jaxb.mdsl.structure;

import com.zalralix.api.parsers.common.McXmlReader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDSL structure classes: a filter, the names of the
 * fields the filter pane shows, in order.
 */
public class XBaseFilter {

	private final List<String> fieldNames = new ArrayList<>();

	XBaseFilter(final Element element) {
		for (final Element field : McXmlReader.children(element, "Field")) {
			fieldNames.add(field.getAttribute("name"));
		}
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}
}
