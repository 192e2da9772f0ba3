package com.zalralix.api.field;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;

/**
 * An ordered list of fields.
 */
public interface MiFieldList extends Serializable {

	/**
	 * The names in the list's order, duplicates kept.
	 */
	MiList<MiKey> getFieldNames();
}
