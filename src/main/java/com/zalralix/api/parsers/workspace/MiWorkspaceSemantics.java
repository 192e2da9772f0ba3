package com.zalralix.api.parsers.workspace;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import jaxb.mwsl.structure.XWorkspaceBase;

/**
 * What a workspace parser calls back while it walks a workspace definition: one call per
 * component, one per sub-workspace reference and one for the root. The type parameters are the
 * semantics' own root, clump, branch, component and connection types.
 */
public interface MiWorkspaceSemantics<R, CL, BR, CO, CN> {

	/**
	 * Each create call may return none, and then nothing is built for the component; parent and
	 * connection are options, as a component may have neither.
	 */
	MiOpt<CO> createCardComponent(MiOpt<CO> parentComponent, MiOpt<CN> connection, MiComponentAttributes<CO> attributes);

	MiOpt<CO> createFilterComponent(MiOpt<CO> parentComponent, MiOpt<CN> connection, MiComponentAttributes<CO> attributes);

	MiOpt<CO> createHiddenComponent(MiOpt<CO> parentComponent, MiOpt<CN> connection, MiComponentAttributes<CO> attributes);

	MiOpt<CO> createSectionComponent(MiOpt<CO> parentComponent, MiOpt<CN> connection, MiComponentAttributes<CO> attributes);

	MiOpt<CO> createTableComponent(MiOpt<CO> parentComponent, MiOpt<CN> connection, MiComponentAttributes<CO> attributes);

	/**
	 * The root component is an option, so a root may be built without one; none means no root.
	 */
	MiOpt<R> createWorkspaceRoot(MiOpt<CO> rootComponent, MiRootAttributes rootAttributes);

	/**
	 * None when the semantics fixes no hide setting.
	 */
	MiOpt<MiExpression<McBooleanDataValue>> getFixedHideSetting();

	/**
	 * @return the definition of the referenced sub-workspace to build in place, or none to leave
	 *         it out
	 */
	MiOpt<XWorkspaceBase> getSubWorkspace(MiKey name);

	/**
	 * The attributes of one component as written in the definition.
	 */
	interface MiComponentAttributes<CO> {

		MiContainerPaneName getContainerPaneName();

		MiLayoutName getLayoutName();
	}

	/**
	 * The attributes of a workspace root.
	 */
	interface MiRootAttributes {

		MiEvaluationContext getEvaluationContext();

		MiKey getName();

		MiKey getRefName();

		boolean isTopRoot();
	}
}
