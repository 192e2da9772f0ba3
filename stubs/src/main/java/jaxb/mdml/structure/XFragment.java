package jaxb.mdml.structure;

import com.zalralix.api.parsers.common.McXmlReader;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDML structure classes: a fragment, definitions that
 * layouts include by the fragment's (file) name.
 */
public class XFragment {

	private final XDefine define;

	XFragment(final Element element) {
		this.define = XDefine.of(McXmlReader.child(element, "Define"));
	}

	/**
	 * @return the define block, null if there is none
	 */
	public XDefine getDefine() {
		return define;
	}
}
