/*
 * Pairs a query with the field names to read; two restrictions are equal only when both parts are
 * equal.
 */
package com.zalralix.api.restrictions;

import com.zalralix.api.query.MiQuery;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/**
 * Selects the records matching a query, reading the given fields.
 */
public final class McQueryRestriction implements MiRestriction {

	private static final long serialVersionUID = 1L;

	private final MiQuery query;
	private final MiList<MiKey> fieldNames;

	public McQueryRestriction(final MiQuery query, final MiList<MiKey> fieldNames) {
		this.query = query;
		// The list is created anew from the argument, so the field does not hold the caller's list
		// object.
		this.fieldNames = McTypeSafe.createArrayList(fieldNames);
	}

	public MiQuery getQuery() {
		return query;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof McQueryRestriction)) {
			return false;
		}
		final McQueryRestriction other = (McQueryRestriction) obj;
		// query must not be null, because equals and hashCode call its methods.
		return query.equals(other.query) && fieldNames.equals(other.fieldNames);
	}

	@Override
	public int hashCode() {
		// Combines both parts; for example, a query hash of 2 and a list hash of 5 give 31*2+5 =
		// 67.
		return 31 * query.hashCode() + fieldNames.hashCode();
	}

	@Override
	public String toString() {
		return "Query(" + query + ", fields=" + fieldNames + ")";
	}
}
