package jaxb.mdsl.structure;

import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDSL (container definition) structure classes: a
 * container, root element Container with its name, the Define block of its fields and an
 * optional Filter naming the fields of its filter pane. Read with the JDK's DOM parser.
 */
public class XContainer {

	private final String name;
	private final XDefine define;
	private final XBaseFilter filter;

	private XContainer(final Element root) {
		this.name = root.getAttribute("name");
		this.define = new XDefine(McXmlReader.child(root, "Define"));
		final Element filterElement = McXmlReader.child(root, "Filter");
		this.filter = filterElement == null ? null : new XBaseFilter(filterElement);
	}

	public static XContainer unmarshal(final byte[] content) throws McParseUtil.McParseFailedException {
		return new XContainer(McXmlReader.parse(content, "Container"));
	}

	public String getName() {
		return name;
	}

	public XDefine getDefine() {
		return define;
	}

	/**
	 * @return the filter, null if the container has none
	 */
	public XBaseFilter getFilter() {
		return filter;
	}
}
