package jaxb.mdsl.structure;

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

	XField(final Element element) {
		this.name = element.getAttribute("name");
		this.title = element.getAttribute("title");
		this.key = Boolean.parseBoolean(element.getAttribute("key"));
		this.secret = Boolean.parseBoolean(element.getAttribute("secret"));
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the title, empty if the field has none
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
