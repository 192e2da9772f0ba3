package jaxb.mwsl.structure;

import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MWSL (workspace definition) structure classes: a
 * workspace, root element Workspace with its name, holding component elements (Card, Table,
 * Filter with a container and an optional layout; Hidden with a container, its pane and an
 * optional layout; Section grouping components) and SubWorkspace references by name, nested as
 * the panes are connected. Read with the JDK's DOM parser; the elements stay DOM elements.
 */
public class XWorkspaceBase {

	private final String name;
	private final Element root;

	private XWorkspaceBase(final Element root) {
		this.name = root.getAttribute("name");
		this.root = root;
	}

	public static XWorkspaceBase unmarshal(final byte[] content) throws McParseUtil.McParseFailedException {
		return new XWorkspaceBase(McXmlReader.parse(content, "Workspace"));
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
