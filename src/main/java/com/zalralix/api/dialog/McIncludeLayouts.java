/*
 * Two holders of the layouts that layouts include, both keeping explicit and implicit includes
 * apart. McMap holds layouts by name in two maps, and McNameSet holds bare names in two sets.
 * Their merge methods copy the other side's explicit entries only into explicits and its implicit
 * ones only into implicits, so the two groups never mix. The getters hand out the held collections
 * themselves.
 */
package com.zalralix.api.dialog;

import com.zalralix.util.typesafe.MiMap;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The implementations of MiIncludeLayouts' name set and name map; both keep insertion order.
 */
public final class McIncludeLayouts {

	private McIncludeLayouts() {
		// holder of the nested classes
	}

	/**
	 * Included layouts by name; putting a name again replaces its layout.
	 */
	public static final class McMap implements MiIncludeLayouts.MiNameMap {

		private static final long serialVersionUID = 1L;

		/**
		 * McLayoutMap is backed by a LinkedHashMap, so names come out in the order first put;
		 * putting a name again keeps its place.
		 */
		private final MiMap<MiLayoutName, MiDialogLayout> explicits = new McLayoutMap();
		private final MiMap<MiLayoutName, MiDialogLayout> implicits = new McLayoutMap();

		@Override
		public void putAll(final MiIncludeLayouts.MiNameMap other) {
			// At a name both sides hold, the other map's layout replaces ours; the same name may
			// still sit in both explicits and implicits.
			explicits.putAll(other.getExplicits());
			implicits.putAll(other.getImplicits());
		}

		@Override
		public void putExplicit(final MiLayoutName name, final MiDialogLayout layout) {
			explicits.put(name, layout);
		}

		@Override
		public void putImplicit(final MiLayoutName name, final MiDialogLayout layout) {
			implicits.put(name, layout);
		}

		@Override
		public MiMap<MiLayoutName, MiDialogLayout> getExplicits() {
			return explicits;
		}

		@Override
		public MiMap<MiLayoutName, MiDialogLayout> getImplicits() {
			return implicits;
		}
	}

	/**
	 * Names of included layouts; adding a name again changes nothing.
	 */
	public static final class McNameSet implements MiIncludeLayouts.MiNameSet {

		private static final long serialVersionUID = 1L;

		/**
		 * LinkedHashSet drops a repeated name and keeps the order of first adding.
		 */
		private final Set<MiLayoutName> explicits = new LinkedHashSet<>();
		private final Set<MiLayoutName> implicits = new LinkedHashSet<>();

		@Override
		public void addAllExplicit(final Collection<MiLayoutName> names) {
			explicits.addAll(names);
		}

		@Override
		public void addAll(final MiIncludeLayouts.MiNameSet other) {
			// The other set is reachable only through Iterables, so names are added one at a time.
			other.getExplicits().forEach(explicits::add);
			other.getImplicits().forEach(implicits::add);
		}

		@Override
		public void addImplicit(final MiLayoutName name) {
			implicits.add(name);
		}

		@Override
		public Iterable<MiLayoutName> getExplicits() {
			return explicits;
		}

		/**
		 * The held set itself is returned, so names added later also show through an Iterable
		 * taken earlier.
		 */
		@Override
		public Iterable<MiLayoutName> getImplicits() {
			return implicits;
		}
	}
}
