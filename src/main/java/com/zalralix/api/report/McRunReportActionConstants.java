package com.zalralix.api.report;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * The action that runs a report, and the names of its parameters.
 */
public final class McRunReportActionConstants {

	/**
	 * Keys of the RunReport action and its parameters; the output type parameter takes
	 * MeReportOutputType's token.
	 */
	public static final MiKey RUNREPORT_ACTION_NAME = McKey.key("RunReport");
	public static final MiKey PARAMETER_DOCUMENT_NAME = McKey.key("DocumentName");
	public static final MiKey PARAMETER_REPORT_NAME = McKey.key("ReportName");
	public static final MiKey PARAMETER_REPORT_OUTPUT_TYPE = McKey.key("ReportOutputType");

	private McRunReportActionConstants() {
	}
}
