/*
 * Moves a pane's focus to a given row by restoring it through the workspace handler, then returns
 * the pane's data.
 */
package com.zalralix.coupling.protocol.pane.request;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestHandler;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;

public class McFocusRequest extends McPaneDataRequest {
  private static final long serialVersionUID = 1L;
  private final MiOpt<MiRestoreData> restoreData;
  /**
   * Plain int: a focus request always names a target row.
   */
  private final int focusRow;

  public McFocusRequest(MiContainerPaneName containerPaneName, MiIdentifier paneId, MiIdentifier paneRequestId, MiOpt<MiRestoreData> restoreData, int focusRow) {
    super(containerPaneName, paneId, paneRequestId, McOpt.none(), McOpt.none());
    this.restoreData = restoreData;
    this.focusRow = focusRow;
  }

  @Override
  public MiPaneDataValue execute(MiWorkspaceRequestHandler handler) throws Exception {
    // Filter panes skip the restore entirely and only return their data.
    if (!getContainerPaneName().isPaneType(MePaneType.FILTER)) {
      MiDataPartitionValue paneData = handler.getData(paneId);
      MiOpt<Integer> focusedRow = paneData.getFocusedRow();
      // Restore happens only when no row is focused or a different row is. For example, focused 4
      // with focusRow 4 does nothing, while focused 2 with focusRow 4 restores.
      if (focusedRow.isNone() || focusedRow.get() != focusRow) {
        MiOpt<MiPaneValue> paneValue = paneData.getPaneValue();
        // When the pane has a value and restore data was supplied, the supplied data is first
        // updated with the pane's own restore data for focusRow.
        if (paneValue.isDefined() && restoreData.isDefined()) {
          MiRestoreData paneRestoreData = paneValue.get().getRestoreData(McOpt.opt(focusRow));
          restoreData.get().updateWith(paneRestoreData);
        }
        // Called even when restoreData is none, passing the empty optional on to the handler.
        handler.restore(paneId, restoreData);
      }
    }
    return handler.getPaneDataValue(paneId);
  }

  @Override
  public String getRequestDescription() {
    return ("focus");
  }

}
