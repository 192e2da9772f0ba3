package jaxb.mdsl.structure;

import com.zalralix.api.parsers.common.McXmlReader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDSL structure classes: the define block, the
 * container's fields in document order.
 */
public class XDefine {

	private final List<XField> fields = new ArrayList<>();

	XDefine(final Element element) {
		for (final Element field : McXmlReader.children(element, "Field")) {
			fields.add(new XField(field));
		}
	}

	public List<XField> getFields() {
		return fields;
	}

	/**
	 * @return the field of that name, null if there is none
	 */
	public XField getField(final String name) {
		for (final XField field : fields) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}
}
