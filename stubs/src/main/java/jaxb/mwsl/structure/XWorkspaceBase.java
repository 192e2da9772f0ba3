package jaxb.mwsl.structure;

import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MWSL (workspace definition) structure classes: a
 * workspace, root element Workspace with its name, holding component elements (Card, Table,
 * Filter with a container and an optional layout; Hidden with a container, its pane and an
 * optional layout; Section grouping components) and SubWorkspace references by name, nested as
 * the panes are connected. Read with the JDK's DOM parser; the elements stay DOM elements.
 */
public class XWorkspaceBase {

	/**
	 * Element names of components.
	 */
	public static final List<String> COMPONENTS = Arrays.asList("Card", "Table", "Filter", "Hidden", "Section");
	public static final String SUB_WORKSPACE = "SubWorkspace";

	private final String name;
	private final Element root;

	private XWorkspaceBase(final Element root) throws McParseUtil.McParseFailedException {
		this.name = McXmlReader.requiredAttribute(root, "name");
		this.root = root;
		checkChildren(root);
	}

	public static XWorkspaceBase unmarshal(final byte[] content) throws McParseUtil.McParseFailedException {
		return new XWorkspaceBase(McXmlReader.parse(content, "Workspace"));
	}

	private static void checkChildren(final Element parent) throws McParseUtil.McParseFailedException {
		for (final Element element : McXmlReader.children(parent)) {
			final String tag = element.getTagName();
			if (SUB_WORKSPACE.equals(tag)) {
				McXmlReader.requiredAttribute(element, "name");
			} else if (COMPONENTS.contains(tag)) {
				if (!"Section".equals(tag)) {
					McXmlReader.requiredAttribute(element, "container");
				}
				if ("Hidden".equals(tag) && !COMPONENTS.subList(0, 3).contains(McXmlReader.requiredAttribute(element, "pane"))) {
					throw new McParseUtil.McParseFailedException("Hidden component needs pane Card, Table or Filter");
				}
				checkChildren(element);
			} else {
				throw new McParseUtil.McParseFailedException("Unknown workspace element " + tag);
			}
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the Workspace element
	 */
	public Element getRoot() {
		return root;
	}
}
