package com.zalralix.api.parsers.common;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the application server's definition-file reading: the small XML definition files
 * of the sample folder read with the JDK's DOM parser, shared by the stand-in parsers.
 */
public final class McXmlReader {

	private McXmlReader() {
		// static helpers
	}

	/**
	 * @return the root element, which must be named rootName
	 */
	public static Element parse(final byte[] content, final String rootName) throws McParseUtil.McParseFailedException {
		final Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(content)).getDocumentElement();
		} catch (final Exception e) {
			throw new McParseUtil.McParseFailedException("Malformed " + rootName + " definition: " + e.getMessage(), e);
		}
		if (!rootName.equals(root.getTagName())) {
			throw new McParseUtil.McParseFailedException("Expected root element " + rootName + " but found " + root.getTagName());
		}
		return root;
	}

	/**
	 * @return the child elements in document order
	 */
	public static List<Element> children(final Element parent) {
		final List<Element> children = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * @return the child elements of that name in document order
	 */
	public static List<Element> children(final Element parent, final String name) {
		final List<Element> children = new ArrayList<>();
		for (final Element child : children(parent)) {
			if (name.equals(child.getTagName())) {
				children.add(child);
			}
		}
		return children;
	}

	/**
	 * @return the first child element of that name, null if there is none
	 */
	public static Element child(final Element parent, final String name) {
		final List<Element> children = children(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}
}
