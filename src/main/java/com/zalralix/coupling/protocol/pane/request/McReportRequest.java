/*
 * Pane request that asks the workspace handler to produce a report for a pane. Alongside the pane
 * id and restriction key it carries the document and report keys, the output type and a map of
 * report parameters. It hands all of them to the handler's report call and then returns the pane's
 * data value. It has no record value and describes itself as "report".
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

public class McReportRequest extends McPaneDataRequest {

	private static final long serialVersionUID = 1L;

	private final MiKey documentName;
	private final MiKey reportName;
	private final MeReportOutputType reportOutputType;
	private final MiDataValueMap reportParameters;

	public McReportRequest(
			MiContainerPaneName containerPaneName,
			MiIdentifier paneId,
			MiIdentifier paneRequestId,
			MiRestriction paneKey,
			MiKey documentName,
			MiKey reportName,
			MeReportOutputType reportOutputType,
			MiDataValueMap reportParameters) {
		super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.none());
		this.documentName = documentName;
		this.reportName = reportName;
		this.reportOutputType = reportOutputType;
		this.reportParameters = reportParameters;
	}

	@Override
	public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
		// The report inputs are passed through unchanged, and the pane data value is fetched after
		// the report call returns.
		handler.report(paneId, paneKey, documentName, reportName, reportOutputType, reportParameters);
		return handler.getPaneDataValue(paneId);
	}

	@Override
	public String getRequestDescription() {
		return "report";
	}

}
