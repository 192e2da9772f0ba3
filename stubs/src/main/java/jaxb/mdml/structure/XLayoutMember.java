package jaxb.mdml.structure;

import com.zalralix.api.parsers.common.McXmlReader;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDML structure classes: one pane of a layout; of its
 * content only the define block is read.
 */
public class XLayoutMember {

	private final XDefine define;

	private XLayoutMember(final Element element) {
		this.define = XDefine.of(McXmlReader.child(element, "Define"));
	}

	static XLayoutMember of(final Element element) {
		return element == null ? null : new XLayoutMember(element);
	}

	/**
	 * @return the define block, null if there is none
	 */
	public XDefine getDefine() {
		return define;
	}
}
