package com.zalralix.api.container;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Stand-in for the application server's restriction evaluator (expression-engine side): the
 * stand-in's restrictions hold values only, so evaluating them leaves them as they are. Variables
 * of a pane's expressions are fields of the focus record of a node: unqualified of the pane's own
 * node, qualified (Container.Field) of the nearest node of that container, the pane's own or an
 * enclosing one.
 */
public final class McRestrictionEvaluator {

	private static final char QUALIFIER_SEPARATOR = '.';

	private McRestrictionEvaluator() {
	}

	/**
	 * @return the restriction as it is: its values need no evaluation
	 */
	public static MiRestriction evaluateRestriction(final MiContainerPaneNode node, final MiRestriction restriction) throws Exception {
		return restriction;
	}

	public static boolean isQualifiedVariable(final MiKey variable) {
		return variable.asString().indexOf(QUALIFIER_SEPARATOR) > 0;
	}

	/**
	 * @return the field's value in the focus record of the nearest node of the named container,
	 *         null if there is none
	 */
	public static McDataValue resolveQualifiedVariableFromNodeContext(final MiContainerPaneNode node, final MiKey variable) {
		final String name = variable.asString();
		final int separator = name.lastIndexOf(QUALIFIER_SEPARATOR);
		final String containerName = name.substring(0, separator);
		final MiKey field = McKey.key(name.substring(separator + 1));
		MiOpt<MiContainerPaneNode> current = McOpt.<MiContainerPaneNode> opt(node);
		while (current.isDefined()) {
			if (current.get().getContainerName().asString().equals(containerName)) {
				return resolveUnqualifiedVariableFromNodeContext(current.get(), field);
			}
			current = current.get().getParentNode();
		}
		return null;
	}

	/**
	 * @return the field's value in the node's focus record, null if it has none
	 */
	public static McDataValue resolveUnqualifiedVariableFromNodeContext(final MiContainerPaneNode node, final MiKey variable) {
		final MiOpt<MiRecordValue> record = node.getDataPartitionValue().getFocusRecord();
		return record.isDefined() ? record.get().get(variable) : null;
	}
}
