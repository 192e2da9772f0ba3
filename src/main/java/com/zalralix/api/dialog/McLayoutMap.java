package com.zalralix.api.dialog;

import com.zalralix.util.typesafe.McTypeSafeMap;

import java.util.LinkedHashMap;

/**
 * Layouts by name, in the order they were put.
 */
public class McLayoutMap extends McTypeSafeMap<MiLayoutName, MiDialogLayout> implements MiLayoutMap {

	private static final long serialVersionUID = 1L;

	public McLayoutMap() {
		// Keeps insertion order. Putting an existing name again replaces its layout but keeps its
		// position.
		super(new LinkedHashMap<MiLayoutName, MiDialogLayout>());
	}
}
