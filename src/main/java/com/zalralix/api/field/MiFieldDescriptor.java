package com.zalralix.api.field;

import com.zalralix.util.MiKey;

/**
 * Describes a field of a container.
 */
public interface MiFieldDescriptor {

	/**
	 * The key McFieldList records for this field.
	 */
	MiKey getName();
}
