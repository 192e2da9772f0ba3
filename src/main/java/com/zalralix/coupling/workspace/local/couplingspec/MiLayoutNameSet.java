package com.zalralix.coupling.workspace.local.couplingspec;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;

/**
 * The layout names a workspace uses for one pane.
 */
public interface MiLayoutNameSet extends MiSet<MiLayoutName>, Serializable {
}
