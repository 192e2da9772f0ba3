package jaxb.mdsl.structure;

import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDSL (container definition) structure classes: a
 * container, root element Container with its name, optional Alias names, the Define block of its
 * fields and an optional Filter naming the fields of its filter pane. Read with the JDK's DOM
 * parser.
 */
public class XContainer {

	private final String name;
	private final List<String> aliases = new ArrayList<>();
	private final XDefine define;
	private final XBaseFilter filter;

	private XContainer(final Element root) throws McParseUtil.McParseFailedException {
		this.name = McXmlReader.requiredAttribute(root, "name");
		for (final Element alias : McXmlReader.children(root, "Alias")) {
			aliases.add(McXmlReader.requiredAttribute(alias, "name"));
		}
		final Element defineElement = McXmlReader.child(root, "Define");
		if (defineElement == null) {
			throw new McParseUtil.McParseFailedException("Container " + name + " lacks a Define block");
		}
		this.define = new XDefine(defineElement);
		final Element filterElement = McXmlReader.child(root, "Filter");
		this.filter = filterElement == null ? null : new XBaseFilter(filterElement);
		if (filter != null) {
			for (final String fieldName : filter.getFieldNames()) {
				if (define.getField(fieldName) == null) {
					throw new McParseUtil.McParseFailedException("Filter of container " + name + " names undefined field " + fieldName);
				}
			}
		}
	}

	public static XContainer unmarshal(final byte[] content) throws McParseUtil.McParseFailedException {
		return new XContainer(McXmlReader.parse(content, "Container"));
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the other names the container is known by, in document order
	 */
	public List<String> getAliases() {
		return aliases;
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
