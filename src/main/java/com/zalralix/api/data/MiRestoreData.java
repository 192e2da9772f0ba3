package com.zalralix.api.data;

import java.io.Serializable;

/**
 * What a pane needs to show a record again (the pane's values and lock); EMPTY holds nothing.
 */
public interface MiRestoreData extends Serializable {

	/**
	 * Restore data that holds nothing; it is not defined and updating it does nothing.
	 */
	MiRestoreData EMPTY = new McEmptyRestoreData();

	boolean isDefined();

	/**
	 * Takes over the parts of the other restore data that belong to this one.
	 *
	 * @throws IllegalArgumentException when the other restore data cannot be merged in
	 */
	void updateWith(MiRestoreData other) throws IllegalArgumentException;

	/**
	 * The class of EMPTY.
	 */
	final class McEmptyRestoreData implements MiRestoreData {
		private static final long serialVersionUID = 1L;

		/**
		 * Private, so EMPTY is the only instance made in code.
		 */
		private McEmptyRestoreData() {
		}

		@Override
		public boolean isDefined() {
			return false;
		}

		@Override
		public void updateWith(final MiRestoreData other) throws IllegalArgumentException {
			// Nothing of another restore data belongs to the empty one.
		}

		/**
		 * Deserializing gives back the shared EMPTY, so it stays the single instance.
		 */
		private Object readResolve() {
			return EMPTY;
		}

		@Override
		public String toString() {
			return "RESTORE_DATA(empty)";
		}
	}
}
