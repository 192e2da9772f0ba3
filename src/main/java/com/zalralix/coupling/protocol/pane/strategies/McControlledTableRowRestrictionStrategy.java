/*
 * Chooses the restriction for a pane, or for one of its rows, from an optional control pane name.
 * For a row with data, the pane restricts by its own key values when it is the control pane or
 * when no control pane is set. Otherwise the restriction is the control pane's restriction
 * narrowed to that row number. Without a row number, the pane's own restriction is returned.
 */
package com.zalralix.coupling.protocol.pane.strategies;

import com.zalralix.api.restrictions.McKeyValuesRestriction;
import com.zalralix.api.restrictions.McTableRowKeyRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.coupling.protocol.pane.McContainerPaneValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Implementation of a restriction strategy based on position (design time selected hierarchical) control pane
 */
public class McControlledTableRowRestrictionStrategy implements McContainerPaneValue.MiRestrictionStrategy {

	/** Generated Serial UID */
	private static final long serialVersionUID = 1L;
	private final MiOpt<MiPaneName> restrictionControlPaneName;

	public McControlledTableRowRestrictionStrategy(MiOpt<MiPaneName> restrictionControlPaneName) {
		this.restrictionControlPaneName = restrictionControlPaneName;
	}

	public MiOpt<MiPaneName> getRestrictionControlPaneName() {
		return restrictionControlPaneName;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McControlledTableRowRestrictionStrategy: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public MiOpt<MiRestriction> getRestriction(McContainerPaneValue paneValue, MiOpt<Integer> rowNumber) {
		if(rowNumber.isDefined() && paneValue.hasRecordData(rowNumber.get())) {
			// An unset control pane name counts as matching, so every pane then restricts by the
			// key values of the given row.
			if(!restrictionControlPaneName.isDefined() || restrictionControlPaneName.get().equalsTS(paneValue.getPaneName())) {
				return McOpt.<MiRestriction> opt(new McKeyValuesRestriction(paneValue.getKeyValues(rowNumber.get())));
			}
			// Reached only when the control pane name is set and differs from this pane. If that
			// pane is not in the hierarchy or has no restriction, the result falls through to
			// none.
			final MiOpt<McContainerPaneValue> controllingPane = paneValue.getInHierarchy(restrictionControlPaneName.get());
			if(controllingPane.isDefined() && controllingPane.get().getPaneRestriction().isDefined()) {
				return McOpt.<MiRestriction> opt(new McTableRowKeyRestriction(controllingPane.get().getPaneRestriction().get(), rowNumber.get()));
			}
		} else if(rowNumber.isNone()) {
			return paneValue.getPaneRestriction();
		}
		return McOpt.none();
	}

}
