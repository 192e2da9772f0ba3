package com.zalralix.lib.parser.mdsl;

import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.List;

import jaxb.mdsl.structure.XBaseFilter;
import jaxb.mdsl.structure.XContainer;
import jaxb.mdsl.structure.XDefine;
import jaxb.mdsl.structure.XField;

/**
 * Stand-in for the application server's MDSL (container definition) helpers: names, key fields
 * and filter fields read from a parsed container definition.
 */
public final class McMdslUtils {

	private McMdslUtils() {
		// static helpers
	}

	public static MiContainerName getContainerName(final XContainer container) {
		return McContainerName.create(container.getName());
	}

	/**
	 * @param includeContainer whether the container's own name is in the list
	 * @return the names the container is known by; the stand-in's containers have no aliases
	 */
	public static MiList<MiContainerName> getAliasContainerList(final XContainer container, final boolean includeContainer) {
		final MiList<MiContainerName> names = McTypeSafe.createArrayList();
		if (includeContainer) {
			names.add(getContainerName(container));
		}
		return names;
	}

	/**
	 * @return the names of the fields that make up the container key, in definition order
	 */
	public static MiCollection<MiKey> getContainerKeyFieldNames(final XContainer container) {
		final MiList<MiKey> keyFieldNames = McTypeSafe.createArrayList();
		for (final XField field : container.getDefine().getFields()) {
			if (field.isKey()) {
				keyFieldNames.add(McKey.key(field.getName()));
			}
		}
		return keyFieldNames;
	}

	public static MiOpt<XBaseFilter> getFilter(final XContainer container) {
		return McOpt.opt(container.getFilter());
	}

	/**
	 * @return the definitions of the filter's fields, in the filter's order
	 */
	public static Iterable<XField> getFields(final XBaseFilter filter, final XDefine define) {
		final List<XField> fields = new ArrayList<>();
		for (final String fieldName : filter.getFieldNames()) {
			fields.add(define.getField(fieldName));
		}
		return fields;
	}
}
