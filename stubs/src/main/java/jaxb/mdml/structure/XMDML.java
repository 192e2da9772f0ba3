package jaxb.mdml.structure;

import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDML structure classes: a layout definition document,
 * root element MDML holding a Layout (a container's panes) or a Fragment (definitions other
 * layouts include). Read with the JDK's DOM parser.
 */
public class XMDML {

	private final XFragment fragment;
	private final XLayout layout;

	/**
	 * An empty document: no fragment, no layout.
	 */
	public XMDML() {
		this.fragment = null;
		this.layout = null;
	}

	private XMDML(final Element root) {
		final Element fragmentElement = McXmlReader.child(root, "Fragment");
		this.fragment = fragmentElement == null ? null : new XFragment(fragmentElement);
		final Element layoutElement = McXmlReader.child(root, "Layout");
		this.layout = layoutElement == null ? null : new XLayout(layoutElement);
	}

	public static XMDML unmarshal(final byte[] content) throws McParseUtil.McParseFailedException {
		return new XMDML(McXmlReader.parse(content, "MDML"));
	}

	/**
	 * @return the fragment, null if the document is a layout
	 */
	public XFragment getFragment() {
		return fragment;
	}

	/**
	 * @return the layout, null if the document is a fragment
	 */
	public XLayout getLayout() {
		return layout;
	}
}
