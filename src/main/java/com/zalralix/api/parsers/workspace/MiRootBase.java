package com.zalralix.api.parsers.workspace;

import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;

/**
 * The root of a workspace or sub-workspace as built by a workspace semantics.
 */
public interface MiRootBase {

	MiEvaluationContext getEvaluationContext();

	MiKey getName();

	MiKey getRefName();

	/**
	 * True for the workspace's own root, false for a sub-workspace root.
	 */
	boolean isTopRoot();
}
