package com.zalralix.api.workspace.request;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;

/**
 * A request about one workspace of a window; its kind is told by accept.
 */
public interface MiWorkspaceRequest extends Serializable {

	<E extends Exception> void accept(MiWorkspaceRequest.MiVisitor<E> visitor) throws E;

	MiIdentifier getId();

	MiSet<MiKey> getLoginRules();

	MiKey getWorkspaceName();

	/**
	 * One visit method for each kind of workspace request.
	 */
	interface MiVisitor<E extends Exception> {

		/**
		 * accept declares the same E, so a visitor's checked exception reaches the caller of
		 * accept.
		 */
		void visit(MiWorkspaceDataRequest request) throws E;

		void visit(MiWorkspaceMonitorLogRequest request) throws E;

		void visit(MiWorkspacePaneSpecRequest request) throws E;

		void visit(MiWorkspaceSpecRequest request) throws E;
	}
}
