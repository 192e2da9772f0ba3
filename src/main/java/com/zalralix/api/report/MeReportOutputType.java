package com.zalralix.api.report;

import com.zalralix.api.data.datavalue.McStringDataValue;

/**
 * The document format a report is produced in.
 */
public enum MeReportOutputType {
	PDF;

	/**
	 * @return the format's token as the report action's parameter value
	 */
	public McStringDataValue getTokenString() {
		// The token is the constant's name, so renaming PDF changes the value sent.
		return McStringDataValue.createRawUnlimited(name());
	}
}
