/*
 * Narrows another restriction to a single row number; equality, hashing and the printed form all
 * combine both values.
 */
package com.zalralix.api.restrictions;

/**
 * Selects one row, by its row number, of the records a pane restriction selects.
 */
public final class McTableRowKeyRestriction implements MiRestriction {

	private static final long serialVersionUID = 1L;

	private final MiRestriction paneRestriction;
	/**
	 * Stored as given; the class checks no range for it.
	 */
	private final int rowNumber;

	public McTableRowKeyRestriction(final MiRestriction paneRestriction, final int rowNumber) {
		this.paneRestriction = paneRestriction;
		this.rowNumber = rowNumber;
	}

	public MiRestriction getPaneRestriction() {
		return paneRestriction;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McTableRowKeyRestriction)) {
			return false;
		}
		final McTableRowKeyRestriction other = (McTableRowKeyRestriction) obj;
		// The int comparison runs first, so restrictions with different rows skip the call into
		// the pane restriction.
		return rowNumber == other.rowNumber && paneRestriction.equals(other.paneRestriction);
	}

	@Override
	public int hashCode() {
		// For example, a pane restriction hash of 10 and row 3 give 31*10+3 = 313.
		return 31 * paneRestriction.hashCode() + rowNumber;
	}

	@Override
	public String toString() {
		return "Row(" + rowNumber + " of " + paneRestriction + ")";
	}
}
