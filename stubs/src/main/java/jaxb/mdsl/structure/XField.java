package jaxb.mdsl.structure;

import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDSL structure classes: a field definition with its
 * name, optional title, and whether it is part of the container key or secret (never shown in
 * generated layouts).
 */
public class XField {

	private final String name;
	private final String title;
	private final boolean key;
	private final boolean secret;

	XField(final Element element) throws McParseUtil.McParseFailedException {
		this.name = McXmlReader.requiredAttribute(element, "name");
		this.title = McXmlReader.attribute(element, "title");
		this.key = Boolean.parseBoolean(McXmlReader.attribute(element, "key"));
		this.secret = Boolean.parseBoolean(McXmlReader.attribute(element, "secret"));
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the title, null if the field has none
	 */
	public String getTitle() {
		return title;
	}

	public boolean isKey() {
		return key;
	}

	public boolean isSecret() {
		return secret;
	}
}
