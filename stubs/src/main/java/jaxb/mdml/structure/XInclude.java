package jaxb.mdml.structure;

/**
 * Stand-in for the application server's MDML structure classes: an include of a fragment by its
 * name.
 */
public class XInclude {

	private final String fragment;

	XInclude(final String fragment) {
		this.fragment = fragment;
	}

	public String getFragment() {
		return fragment;
	}
}
