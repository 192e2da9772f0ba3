/*
 * Deletes from a pane, either by key or at one row, and returns the pane's data as it stands after
 * the delete.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

public final class McDeleteRequest extends McPaneDataRequest {
  private static final long serialVersionUID = 1L;
  private final MiOpt<Integer> rowNumber;

  /**
   * Delegates with no row number, so execute takes the key-only delete path.
   */
  public McDeleteRequest(MiContainerPaneName containerPaneName, MiIdentifier paneId, MiIdentifier paneRequestId, MiRestriction paneKey) {
    this(containerPaneName, paneId, paneRequestId, paneKey, McOpt.<Integer> none());

  }

  public McDeleteRequest(MiContainerPaneName containerPaneName, MiIdentifier paneId, MiIdentifier paneRequestId, MiRestriction paneKey, MiOpt<Integer> rowNumber) {
    // A delete carries no record value, so none is passed to the base class.
    super(containerPaneName, paneId, paneRequestId, paneKey, McOpt.none());
    this.rowNumber = rowNumber;
  }

  @Override
  public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
    // A defined row number selects the row delete. For example, row 3 calls deleteRow(paneId,
    // paneKey, 3), while none calls delete(paneId, paneKey).
    if (rowNumber.isDefined()) {
      handler.deleteRow(paneId, paneKey, rowNumber.get());
    } else {
      handler.delete(paneId, paneKey);
    }
    return handler.getPaneDataValue(paneId);
  }

  @Override
  public String getRequestDescription() {
    return "delete";
  }

}
