/*
 * Parser callbacks that collect facts from workspace definitions instead of building a real
 * component tree. Each card, filter, hidden and table component adds its pane name and layout
 * name; section components add nothing. Each sub-workspace reference is recorded by name and
 * answered with none, so no sub-workspace definition is supplied to the parser from here.
 * Components are returned as the attributes object itself, cast to the component base type. The
 * state builds up across every buildWorkspace call made on one instance, and the resolver reads it
 * afterwards through the protected getters.
 */
package com.zalralix.coupling.workspace.local;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.parsers.workspace.McAbstractWorkspaceParserSemantics;
import com.zalralix.api.parsers.workspace.MiBranchBase;
import com.zalralix.api.parsers.workspace.MiClumpBase;
import com.zalralix.api.parsers.workspace.MiComponentBase;
import com.zalralix.api.parsers.workspace.MiConnectionBase;
import com.zalralix.api.parsers.workspace.MiRootBase;
import com.zalralix.api.parsers.workspace.MiWorkspaceSemantics;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.coupling.protocol.workspace.request.McLayoutNamesMap;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mwsl.structure.XWorkspaceBase;

public class McWorkspaceCouplingSemantics extends
		McAbstractWorkspaceParserSemantics<MiRootBase, MiClumpBase, MiBranchBase, MiComponentBase, MiConnectionBase> implements
		MiWorkspaceSemantics<MiRootBase, MiClumpBase, MiBranchBase, MiComponentBase, MiConnectionBase> {

	/**
	 * Names of every sub-workspace referenced while parsing; a hash set, so a workspace referenced
	 * several times is kept once.
	 */
	private final MiSet<MiKey> subWorkspaces = McTypeSafe.createHashSet();
	private final MiSet<MiContainerPaneName> paneNames = McTypeSafe.createHashSet();

	/**
	 * Layout names per pane, filled together with paneNames by addDialogSpecParts.
	 */
	private final MiWorkspaceCouplingSpec.MiLayoutNamesMap layoutMap = new McLayoutNamesMap();

	/**
	 * Records the pane and its layout together, so every pane in paneNames also has a layout
	 * entry.
	 */
	private void addDialogSpecParts(final MiContainerPaneName paneName, final MiLayoutName layoutName) {
		paneNames.add(paneName);
		layoutMap.add(paneName, layoutName);
	}

	/**
	 * The attributes object is itself returned as the component, so it must also implement
	 * MiComponentBase; otherwise the cast throws ClassCastException.
	 */
	private MiOpt<MiComponentBase> buildComponent(final MiComponentAttributes<?> attributes) {
		return McOpt.opt((MiComponentBase)attributes);
	}

	@Override
	public MiOpt<MiComponentBase> createCardComponent(
			final MiOpt<MiComponentBase> parentComponent,
			final MiOpt<MiConnectionBase> connection,
			final MiComponentAttributes<MiComponentBase> attributes) {
		addDialogSpecParts(attributes.getContainerPaneName(), attributes.getLayoutName());
		return buildComponent(attributes);
	}

	@Override
	public MiOpt<MiComponentBase> createFilterComponent(
			final MiOpt<MiComponentBase> parentComponent,
			final MiOpt<MiConnectionBase> connection,
			final MiComponentAttributes<MiComponentBase> attributes) {
		addDialogSpecParts(attributes.getContainerPaneName(), attributes.getLayoutName());
		return buildComponent(attributes);
	}

	@Override
	public MiOpt<MiComponentBase> createHiddenComponent(
			final MiOpt<MiComponentBase> parentComponent,
			final MiOpt<MiConnectionBase> connection,
			final MiComponentAttributes<MiComponentBase> attributes) {
		addDialogSpecParts(attributes.getContainerPaneName(), attributes.getLayoutName());
		return buildComponent(attributes);
	}

	/**
	 * Unlike the other component kinds, a section contributes no pane or layout name; it is only
	 * returned.
	 */
	@Override
	public MiOpt<MiComponentBase> createSectionComponent(
			final MiOpt<MiComponentBase> parentComponent,
			final MiOpt<MiConnectionBase> connection,
			final MiComponentAttributes<MiComponentBase> attributes) {
		return buildComponent(attributes);
	}

	@Override
	public MiOpt<MiComponentBase> createTableComponent(
			final MiOpt<MiComponentBase> parentComponent,
			final MiOpt<MiConnectionBase> connection,
			final MiComponentAttributes<MiComponentBase> attributes) {
		addDialogSpecParts(attributes.getContainerPaneName(), attributes.getLayoutName());
		return buildComponent(attributes);
	}

	/**
	 * Only records the reference; the resolver later loads the names gathered here that it has not
	 * loaded yet.
	 */
	@Override
	public MiOpt<XWorkspaceBase> getSubWorkspace(final MiKey name) {
		subWorkspaces.add(name);
		return McOpt.none();
	}

	/**
	 * The root is a thin view: each getter reads rootAttributes at call time instead of copying
	 * the values when the root is created.
	 */
	@Override
	public MiOpt<MiRootBase> createWorkspaceRoot(final MiOpt<MiComponentBase> rootComponent, final MiRootAttributes rootAttributes) {
		final MiRootBase root = new MiRootBase() {
			@Override
			public MiKey getName() {
				return rootAttributes.getName();
			}

			@Override
			public MiKey getRefName() {
				return rootAttributes.getRefName();
			}

			@Override
			public boolean isTopRoot() {
				return rootAttributes.isTopRoot();
			}

			@Override
			public MiEvaluationContext getEvaluationContext() {
				return rootAttributes.getEvaluationContext();
			}
		};
		return McOpt.opt(root);
	}

	/**
	 * Hiding is fixed to the constant FALSE expression, so no component is hidden by a fixed
	 * setting while these facts are collected.
	 */
	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getFixedHideSetting() {
		return McOpt.opt(McExpressionUtil.FALSE);
	}

	/**
	 * Returns the live set, not a copy, so the caller sees anything added by later parse calls on
	 * this instance.
	 */
	protected MiSet<MiContainerPaneName> getPaneNames() {
		return paneNames;
	}

	protected MiWorkspaceCouplingSpec.MiLayoutNamesMap getLayoutMap() {
		return layoutMap;
	}

	protected MiSet<MiKey> getSubWorkspaces() {
		return subWorkspaces;
	}
}
