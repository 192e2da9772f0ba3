package com.zalralix.api.dialog;

import com.zalralix.util.typesafe.MiMap;

import java.io.Serializable;
import java.util.Collection;

/**
 * The layouts that layouts include. Explicit includes are named in a layout's define blocks;
 * implicit ones (the global definitions) are included by every layout.
 */
public interface MiIncludeLayouts {

	/**
	 * Included layouts by name, explicit and implicit ones apart.
	 */
	interface MiNameMap extends Serializable {

		/**
		 * Explicit and implicit entries of the other map go to the matching side here.
		 */
		void putAll(MiIncludeLayouts.MiNameMap other);

		void putExplicit(MiLayoutName name, MiDialogLayout layout);

		void putImplicit(MiLayoutName name, MiDialogLayout layout);

		MiMap<MiLayoutName, MiDialogLayout> getExplicits();

		MiMap<MiLayoutName, MiDialogLayout> getImplicits();
	}

	/**
	 * Names of included layouts, explicit and implicit ones apart; each name once.
	 */
	interface MiNameSet extends Serializable {

		/**
		 * Adds to the explicit side only. Implicit names are added one at a time.
		 */
		void addAllExplicit(Collection<MiLayoutName> names);

		void addAll(MiIncludeLayouts.MiNameSet other);

		void addImplicit(MiLayoutName name);

		Iterable<MiLayoutName> getExplicits();

		Iterable<MiLayoutName> getImplicits();
	}
}
