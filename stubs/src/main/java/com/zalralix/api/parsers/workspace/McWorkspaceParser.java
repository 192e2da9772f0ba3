package com.zalralix.api.parsers.workspace;

import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.parsers.common.McParseUtil;
import com.zalralix.api.parsers.common.McXmlReader;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.Locale;

import jaxb.mwsl.structure.XWorkspaceBase;

import org.w3c.dom.Element;

/**
 * Stand-in for the application server's MWSL (workspace definition) parser: reads a workspace
 * file and walks it, calling the semantics back for every component (parents before children)
 * and every sub-workspace reference, then for the root. A sub-workspace is built in place, below
 * the component that refers to it, only when the semantics hands back its definition. Components
 * are created without connections.
 */
public final class McWorkspaceParser {

	private McWorkspaceParser() {
		// static parser
	}

	public static XWorkspaceBase parseWorkspace(final byte[] content) throws McParseUtil.McParseFailedException {
		return XWorkspaceBase.unmarshal(content);
	}

	public static MiKey getWorkspaceName(final XWorkspaceBase workspace) {
		return McKey.key(workspace.getName());
	}

	public static <R, CL, BR, CO, CN> void buildWorkspace(final XWorkspaceBase workspace, final MiWorkspaceSemantics<R, CL, BR, CO, CN> semantics) {
		buildRoot(workspace, semantics, true, getWorkspaceName(workspace), McOpt.<CO> none());
	}

	private static <R, CL, BR, CO, CN> void buildRoot(final XWorkspaceBase workspace, final MiWorkspaceSemantics<R, CL, BR, CO, CN> semantics,
			final boolean topRoot, final MiKey refName, final MiOpt<CO> parent) {
		MiOpt<CO> rootComponent = McOpt.none();
		for (final Element element : McXmlReader.children(workspace.getRoot())) {
			final MiOpt<CO> component = buildElement(element, semantics, parent);
			if (rootComponent.isNone()) {
				rootComponent = component;
			}
		}
		semantics.createWorkspaceRoot(rootComponent, new McRootAttributes(getWorkspaceName(workspace), refName, topRoot));
	}

	/**
	 * @return the component the element made, none for a sub-workspace reference
	 */
	private static <R, CL, BR, CO, CN> MiOpt<CO> buildElement(final Element element, final MiWorkspaceSemantics<R, CL, BR, CO, CN> semantics,
			final MiOpt<CO> parent) {
		final String tag = element.getTagName();
		if ("SubWorkspace".equals(tag)) {
			final MiKey name = McKey.key(element.getAttribute("name"));
			final MiOpt<XWorkspaceBase> subWorkspace = semantics.getSubWorkspace(name);
			if (subWorkspace.isDefined()) {
				buildRoot(subWorkspace.get(), semantics, false, name, parent);
			}
			return McOpt.none();
		}
		final McComponentAttributes<CO> attributes = new McComponentAttributes<>(element);
		final MiOpt<CN> connection = McOpt.none();
		final MiOpt<CO> component;
		switch (tag) {
			case "Card":
				component = semantics.createCardComponent(parent, connection, attributes);
				break;
			case "Table":
				component = semantics.createTableComponent(parent, connection, attributes);
				break;
			case "Filter":
				component = semantics.createFilterComponent(parent, connection, attributes);
				break;
			case "Hidden":
				component = semantics.createHiddenComponent(parent, connection, attributes);
				break;
			default:
				component = semantics.createSectionComponent(parent, connection, attributes);
				break;
		}
		for (final Element child : McXmlReader.children(element)) {
			buildElement(child, semantics, component);
		}
		return component;
	}

	/**
	 * A component's attributes; also the component itself for semantics that build none of their
	 * own. A section has no container pane.
	 */
	private static final class McComponentAttributes<CO> implements MiWorkspaceSemantics.MiComponentAttributes<CO>, MiComponentBase {
		private final MiContainerPaneName containerPaneName;
		private final MiLayoutName layoutName;

		McComponentAttributes(final Element element) {
			final String tag = element.getTagName();
			final String pane = "Hidden".equals(tag) ? element.getAttribute("pane") : tag;
			this.containerPaneName = "Section".equals(tag) ? null
					: McContainerPaneName.create(McContainerName.create(element.getAttribute("container")), MePaneType.valueOf(pane.toUpperCase(Locale.ROOT)));
			this.layoutName = McLayoutName.create(element.getAttribute("layout"));
		}

		@Override
		public MiContainerPaneName getContainerPaneName() {
			return containerPaneName;
		}

		@Override
		public MiLayoutName getLayoutName() {
			return layoutName;
		}
	}

	private static final class McRootAttributes implements MiWorkspaceSemantics.MiRootAttributes {
		private final MiKey name;
		private final MiKey refName;
		private final boolean topRoot;

		McRootAttributes(final MiKey name, final MiKey refName, final boolean topRoot) {
			this.name = name;
			this.refName = refName;
			this.topRoot = topRoot;
		}

		@Override
		public MiEvaluationContext getEvaluationContext() {
			return McEvaluationContext.outermostContext();
		}

		@Override
		public MiKey getName() {
			return name;
		}

		@Override
		public MiKey getRefName() {
			return refName;
		}

		@Override
		public boolean isTopRoot() {
			return topRoot;
		}
	}
}
