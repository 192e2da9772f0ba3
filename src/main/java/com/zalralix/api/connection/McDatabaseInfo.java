package com.zalralix.api.connection;

import com.zalralix.util.MiKey;

/**
 * A database of an installation, named by its company and short name.
 */
public final class McDatabaseInfo {

	private final MiKey company;
	private final MiKey shortname;

	public McDatabaseInfo(final MiKey company, final MiKey shortname) {
		this.company = company;
		this.shortname = shortname;
	}

	public MiKey getCompany() {
		return company;
	}

	public MiKey getShortname() {
		return shortname;
	}
}
