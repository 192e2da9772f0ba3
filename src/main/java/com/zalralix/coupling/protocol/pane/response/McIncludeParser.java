/*
 * Collects the layout names that a dialog layout pulls in through include definitions in its
 * parsed XML model. The public method gets the model, gathers define blocks from the fragment and
 * from the layout's panes, then scans each block for include entries and turns each one's fragment
 * into a layout name. Results live in hash sets, so a name included twice appears once. An
 * exception while reading or scanning the model leaves the returned set empty, because names are
 * added only after the whole extraction has returned.
 */
package com.zalralix.coupling.protocol.pane.response;

import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XDefine;
import jaxb.mdml.structure.XFragment;
import jaxb.mdml.structure.XInclude;
import jaxb.mdml.structure.XLayout;
import jaxb.mdml.structure.XLayoutMember;
import jaxb.mdml.structure.XMDML;

/**
 * A class for extracting include layout names from the define blocks of a
 * dialog layout
 */
public enum McIncludeParser {
	INSTANCE;

	public MiSet<MiLayoutName> extractIncludeLayoutNames(MiDialogLayout dialogLayout) {
		MiSet<MiLayoutName> includeLayoutNames = McTypeSafe.createHashSet();
		try {
			XMDML xMdml = dialogLayout.getXmdml();
			includeLayoutNames.addAll(extractIncludeLayouts(xMdml));
		} catch (Exception e) {
			// Ignore failures and return the names collected so far
		}
		return includeLayoutNames;
	}

	private MiSet<MiLayoutName> extractIncludeLayouts(XMDML xMdml) {
		final MiSet<MiLayoutName> includeLayoutNames = McTypeSafe.createHashSet();
		for(XDefine xDefine : getDefineBlocks(xMdml)) {
			// Definitions are untyped objects of mixed kinds; only include entries contribute a
			// name and every other kind is skipped.
			for(Object definition : xDefine.getDefinitions()) {
				if(definition instanceof XInclude) {
					XInclude xInclude = (XInclude)definition;
					MiLayoutName includeLayoutName = McLayoutName.create(xInclude.getFragment());
					includeLayoutNames.add(includeLayoutName);
				}
			}
		}
		return includeLayoutNames;
	}

	private MiSet<XDefine> getDefineBlocks(XMDML xMdml) {
		final MiSet<XDefine> definitionBlocks = McTypeSafe.createHashSet();
		// Fragment:
		XFragment xFragment = xMdml.getFragment();
		if(xFragment != null) {
			XDefine xDefine = xFragment.getDefine();
			if(xDefine != null) {
				definitionBlocks.add(xDefine);
			}
		}
		// pane and pane attributes
		XLayout xLayout = xMdml.getLayout();
		// Without a layout element only the fragment's define block, if it has one, is scanned.
		if(xLayout != null) {
			MiList<XLayoutMember> xLayoutMembers = extractPanes(xLayout);
			for(XLayoutMember xLayoutMember : xLayoutMembers) {
				if(xLayoutMember.getDefine() != null) {
					definitionBlocks.add(xLayoutMember.getDefine());
				}
			}
			return definitionBlocks;
		} else {
			// xLayout could be null
			return definitionBlocks;
		}
	}

	/**
	 * Gathers the filter, upper, main and lower panes in that order, skipping any that is absent,
	 * so the list holds zero to four members.
	 */
	private MiList<XLayoutMember> extractPanes(XLayout xLayout) {
		final MiList<XLayoutMember> xLayoutMembers = McTypeSafe.createArrayList();
		if(xLayout.getFilterPane() != null) xLayoutMembers.add(xLayout.getFilterPane());
		if(xLayout.getUpperPane() != null) xLayoutMembers.add(xLayout.getUpperPane());
		if(xLayout.getPane() != null) xLayoutMembers.add(xLayout.getPane());
		if(xLayout.getLowerPane() != null) xLayoutMembers.add(xLayout.getLowerPane());
		return xLayoutMembers;
	}
}
