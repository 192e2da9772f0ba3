/*
 * The contract an opened container fulfils, as returned by MiContainerPrecursor.open. Each
 * operation is handed the pane node it works for, a restriction that selects the records, and the
 * operation's parameters. Apart from specify and restrict, no method returns its result; the
 * result travels through the node. initialize, create and restore take their restriction or
 * restore data as optional, while every other operation requires a restriction.
 */
package com.zalralix.api.container.launcher.framework;

import com.zalralix.api.container.MiContainerPaneNode;
import com.zalralix.api.container.MiContainerRestriction;
import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * An opened container: reads and changes the records of its panes. Every operation leaves the
 * pane's data in the node (McContainerPaneNode.setPaneValue); read may fail with
 * McNavigationFailedException or McAccessDeniedException.
 */
public interface MiContainerPersister {

	MiContainerName getTopContainerName();

	MiContainerSpec specify() throws Exception;

	/**
	 * The restriction is required here, unlike initialize and create, so a read always names the
	 * records it selects.
	 */
	void read(MiContainerPaneNode node, MiContainerRestriction restriction, MiParameters parameters) throws Exception;

	/**
	 * The restriction is optional, so with none no record selection is passed to the container at
	 * all.
	 */
	void initialize(MiContainerPaneNode node, MiOpt<MiContainerRestriction> restriction, MiParameters parameters) throws Exception;

	void create(MiContainerPaneNode node, MiOpt<MiContainerRestriction> restriction, MiRecordValue record, MiParameters parameters) throws Exception;

	void update(MiContainerPaneNode node, MiContainerRestriction restriction, MiRecordValue record, MiParameters parameters) throws Exception;

	void delete(MiContainerPaneNode node, MiContainerRestriction restriction, MiParameters parameters) throws Exception;

	void lock(MiContainerPaneNode node, MiContainerRestriction restriction, MiParameters parameters) throws Exception;

	void unlock(MiContainerPaneNode node, MiContainerRestriction restriction, MiParameters parameters) throws Exception;

	/**
	 * Two restrictions are passed: source and target select the two record sets the
	 * MeMoveOperation works between.
	 */
	void move(MiContainerPaneNode node, MeMoveOperation operation, MiContainerRestriction source, MiContainerRestriction target, MiParameters parameters)
			throws Exception;

	void print(MiContainerPaneNode node, MiContainerRestriction restriction, MiParameters parameters) throws Exception;

	/**
	 * The action is chosen by key, so one method serves all named actions of the container.
	 */
	void action(MiContainerPaneNode node, MiKey actionName, MiContainerRestriction restriction, MiParameters parameters) throws Exception;

	/**
	 * Takes no restriction; what the pane shows again comes from the optional restore data
	 * instead.
	 */
	void restore(MiContainerPaneNode node, MiOpt<MiRestoreData> restoreData, MiParameters parameters) throws Exception;

	/**
	 * @return the restriction of the records the foreign key of the host's current record refers to
	 */
	MiContainerRestriction restrict(MiContainerPaneNode hostNode, MiContainerRestriction restriction, MiKey foreignKeyName, MiRecordValue current,
			MiParameters parameters) throws Exception;
}
