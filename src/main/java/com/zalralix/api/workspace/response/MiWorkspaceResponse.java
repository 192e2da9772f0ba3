package com.zalralix.api.workspace.response;

import java.io.Serializable;

/**
 * The answer to one workspace request; its kind is told by accept.
 */
public interface MiWorkspaceResponse extends Serializable {

	/**
	 * Each response kind calls the one visitor method that matches it, so callers can branch
	 * without instanceof.
	 */
	void accept(MiWorkspaceResponseVisitor visitor);
}
