package com.zalralix.api.menu;

import com.zalralix.api.McCallException;
import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;
import com.zalralix.util.McFileResource;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's menu specification: parses an MMSL resource, small XML
 * such as {@code <menu name="MainMenu"><folder title="Sales"><item title="Customers"
 * workspace="Customer"/></folder></menu>}, into its printed tree of titled nodes; an item names
 * the workspace it opens.
 */
public class McMenuSpec implements MiMenuSpec {

	private static final long serialVersionUID = 1L;

	private final String text;

	public McMenuSpec(final McFileResource resource) throws McCallException {
		final Element root;
		try {
			root = McXmlReader.parse(resource.getContents(), "menu");
		} catch (final McParseUtil.McParseFailedException e) {
			throw new McCallException("Menu specification " + resource.getOriginDescriptor() + " cannot be parsed: " + e.getMessage(), e);
		}
		final StringBuilder sb = new StringBuilder("Menu ").append(root.getAttribute("name")).append('\n');
		print(sb, root, "  ");
		this.text = sb.toString();
	}

	private static void print(final StringBuilder sb, final Element parent, final String indent) {
		for (final Element node : McXmlReader.children(parent)) {
			sb.append(indent).append(node.getAttribute("title"));
			if (node.hasAttribute("workspace")) {
				sb.append(" -> ").append(node.getAttribute("workspace"));
			}
			sb.append('\n');
			print(sb, node, indent + "  ");
		}
	}

	@Override
	public String toString() {
		return text;
	}
}
