package com.zalralix.api.pane.response;

import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.util.Map;

/**
 * The spec of one container pane: its container definition and its named layouts.
 */
public interface MiPaneSpecResponse extends Serializable {

	/**
	 * @return the layouts the pane's layouts include, which the client needs as well
	 */
	MiIncludeLayouts.MiNameSet extractIncludeLayoutNames();

	/**
	 * The pane this spec belongs to.
	 */
	MiContainerPaneName getContainerPaneName();

	/**
	 * Layouts as name and layout pairs in a set, so no order is given.
	 */
	MiSet<Map.Entry<MiLayoutName, MiDialogLayout>> getLayouts();
}
