/*
 * Initializes a pane, or one row of it, through the workspace handler, then returns the pane's
 * data.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

public class McInitializeRequest extends McPaneDataRequest {
  private static final long serialVersionUID = 1L;
  private final MiOpt<Integer> rowNumber;

  /**
   * No key and no row, so execute calls initialize with an empty key.
   */
  public McInitializeRequest(MiContainerPaneName containerPaneName, MiIdentifier paneId, MiIdentifier paneRequestId) {
    super(containerPaneName, paneId, paneRequestId, McOpt.none(), McOpt.none());
    rowNumber = McOpt.none();
  }

  /**
   * The row number is always wrapped, so this constructor always leads to initializeRow.
   */
  public McInitializeRequest(MiContainerPaneName containerPaneName, MiIdentifier paneId, MiIdentifier paneRequestId, int rowNumber, MiRestriction paneKey) {
    super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.none());
    this.rowNumber = McOpt.opt(rowNumber);
  }

  @Override
  public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
    // A defined row selects the row initialize with the given key; otherwise the whole pane is
    // initialized.
    if (rowNumber.isDefined()) {
      handler.initializeRow(paneId, paneKey, rowNumber.get());
    } else {
      handler.initialize(paneId, paneKey);
    }
    return handler.getPaneDataValue(paneId);
  }

  /**
   * Includes the row when present. For example, row 5 gives "initialize row (5)".
   */
  @Override
  public String getRequestDescription() {
    if (rowNumber.isDefined()) {
      return ("initialize row (" + rowNumber.get() + ")");
    }
    return "initialize";
  }

}
