package jaxb.mdml.structure;

/**
 * Stand-in for the application server's MDML (layout definition) structure classes: gives the
 * highest MDML version the stand-in reads.
 */
public class XMDMLBase {

	private static final String MAX_VERSION = "1.0";

	public String getMaxVersion() {
		return MAX_VERSION;
	}
}
