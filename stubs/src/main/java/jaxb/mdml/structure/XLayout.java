package jaxb.mdml.structure;

import com.zalralix.api.parsers.common.McXmlReader;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MDML structure classes: a layout, with up to four panes
 * (FilterPane, UpperPane, Pane, LowerPane).
 */
public class XLayout {

	private final XLayoutMember filterPane;
	private final XLayoutMember upperPane;
	private final XLayoutMember pane;
	private final XLayoutMember lowerPane;

	XLayout(final Element element) {
		this.filterPane = XLayoutMember.of(McXmlReader.child(element, "FilterPane"));
		this.upperPane = XLayoutMember.of(McXmlReader.child(element, "UpperPane"));
		this.pane = XLayoutMember.of(McXmlReader.child(element, "Pane"));
		this.lowerPane = XLayoutMember.of(McXmlReader.child(element, "LowerPane"));
	}

	/** @return the filter pane, null if there is none */
	public XLayoutMember getFilterPane() {
		return filterPane;
	}

	/** @return the upper pane, null if there is none */
	public XLayoutMember getUpperPane() {
		return upperPane;
	}

	/** @return the (main) pane, null if there is none */
	public XLayoutMember getPane() {
		return pane;
	}

	/** @return the lower pane, null if there is none */
	public XLayoutMember getLowerPane() {
		return lowerPane;
	}
}
