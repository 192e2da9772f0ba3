package com.zalralix.api.data.collection;

/**
 * Mutable named values.
 */
public class McDataValues extends McDataValueMap implements MiDataValues {

	private static final long serialVersionUID = 1L;

	protected McDataValues(final MiDataValueMap values) {
		super(values);
	}

	/**
	 * @return a new, changeable copy of the values
	 */
	public static MiDataValues createCopy(final MiDataValueMap values) {
		// The entries are copied into a new map; the values themselves are shared.
		return new McDataValues(values);
	}
}
