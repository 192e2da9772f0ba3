package com.zalralix.api.menu;

import com.zalralix.api.McCallException;
import com.zalralix.util.McFileResource;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the application server's menu specification: parses an MMSL resource, small XML
 * such as {@code <menu name="MainMenu"><folder title="Sales"><item title="Customers"
 * workspace="Customer"/></folder></menu>}, into a tree of titled nodes; an item names the
 * workspace it opens.
 */
public class McMenuSpec implements MiMenuSpec {

	private static final long serialVersionUID = 1L;

	/**
	 * A folder (with children) or an item (with the workspace it opens, empty for a folder).
	 */
	private static final class McMenuNode implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String title;
		private final String workspace;
		private final List<McMenuNode> children;

		McMenuNode(final String title, final String workspace, final List<McMenuNode> children) {
			this.title = title;
			this.workspace = workspace;
			this.children = children;
		}

		private void print(final StringBuilder sb, final String indent) {
			sb.append(indent).append(title);
			if (!workspace.isEmpty()) {
				sb.append(" -> ").append(workspace);
			}
			sb.append('\n');
			for (final McMenuNode child : children) {
				child.print(sb, indent + "  ");
			}
		}
	}

	private final String name;
	private final List<McMenuNode> nodes;

	public McMenuSpec(final McFileResource resource) throws McCallException {
		final Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(resource.getContents())).getDocumentElement();
		} catch (final Exception e) {
			throw new McCallException("Menu specification " + resource.getOriginDescriptor() + " cannot be parsed: " + e.getMessage(), e);
		}
		if (!"menu".equals(root.getTagName())) {
			throw new McCallException("Menu specification " + resource.getOriginDescriptor() + " has no <menu> root element");
		}
		this.name = root.getAttribute("name");
		this.nodes = readChildren(root);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("Menu ").append(name).append('\n');
		for (final McMenuNode node : nodes) {
			node.print(sb, "  ");
		}
		return sb.toString();
	}

	private static List<McMenuNode> readChildren(final Element parent) {
		final List<McMenuNode> children = new ArrayList<>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				final Element element = (Element) child;
				children.add(new McMenuNode(element.getAttribute("title"), element.getAttribute("workspace"), readChildren(element)));
			}
		}
		return children;
	}
}
