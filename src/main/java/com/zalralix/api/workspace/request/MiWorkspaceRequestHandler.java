/*
 * Pane operations addressed by the pane ids of the request tree returned by getRootNode. Most of
 * them take an optional restriction and return the pane's data partition value after the
 * operation. Those operations declare throws Exception, so callers must handle any checked
 * exception.
 */
package com.zalralix.api.workspace.request;

import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.api.pane.MeMoveOperation;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Runs pane requests on the panes of a request tree, by pane id; without a restriction, a pane's
 * restriction comes from the tree.
 */
public interface MiWorkspaceRequestHandler {

	/**
	 * Root of the tree whose node ids are the pane ids the other methods take.
	 */
	MiWorkspaceRequestTreeNode getRootNode();

	/**
	 * Gives the pane's data without running an operation, and declares no checked exception.
	 */
	MiDataPartitionValue getData(MiIdentifier paneId);

	MiPaneDataValue getPaneDataValue(MiIdentifier paneId);

	/**
	 * Reads the pane and the panes below it.
	 */
	MiDataPartitionValue read(MiIdentifier paneId, MiOpt<MiRestriction> restriction) throws Exception;

	/**
	 * Like the other operations, it returns the pane's data partition value after the step.
	 */
	MiDataPartitionValue initialize(MiIdentifier paneId, MiOpt<MiRestriction> restriction) throws Exception;

	/**
	 * Row variants address one row of the pane's records by its row number.
	 */
	MiDataPartitionValue initializeRow(MiIdentifier paneId, MiOpt<MiRestriction> restriction, int rowNumber) throws Exception;

	/**
	 * Here the row number is optional, while updateRow and deleteRow require one.
	 */
	MiDataPartitionValue create(MiIdentifier paneId, MiOpt<MiRestriction> restriction, MiRecordValue newValues, MiOpt<Integer> rowNumber) throws Exception;

	MiDataPartitionValue update(MiIdentifier paneId, MiOpt<MiRestriction> restriction, MiRecordValue newValues) throws Exception;

	MiDataPartitionValue updateRow(MiIdentifier paneId, MiOpt<MiRestriction> restriction, int rowNumber, MiRecordValue newValues) throws Exception;

	MiDataPartitionValue delete(MiIdentifier paneId, MiOpt<MiRestriction> restriction) throws Exception;

	MiDataPartitionValue deleteRow(MiIdentifier paneId, MiOpt<MiRestriction> restriction, int rowNumber) throws Exception;

	MiDataPartitionValue lock(MiIdentifier paneId, MiOpt<MiRestriction> restriction) throws Exception;

	MiDataPartitionValue unlock(MiIdentifier paneId, MiOpt<MiRestriction> restriction) throws Exception;

	/**
	 * Moves the row at rowNumber by the given operation relative to targetRowNumber.
	 */
	MiDataPartitionValue move(MiIdentifier paneId, MiOpt<MiRestriction> restriction, int rowNumber, MeMoveOperation operation, int targetRowNumber)
			throws Exception;

	MiDataPartitionValue print(MiIdentifier paneId, MiOpt<MiRestriction> restriction) throws Exception;

	/**
	 * Runs a named report of a named document in the given output type; its parameters are a data
	 * value map, not MiParameters as in action.
	 */
	MiDataPartitionValue report(MiIdentifier paneId, MiOpt<MiRestriction> restriction, MiKey documentName, MiKey reportName, MeReportOutputType outputType,
			MiDataValueMap parameters) throws Exception;

	/**
	 * Runs the named action with MiParameters.
	 */
	MiDataPartitionValue action(MiIdentifier paneId, MiOpt<MiRestriction> restriction, MiKey actionName, MiParameters parameters) throws Exception;

	/**
	 * The only pane operation that takes no restriction; it takes optional restore data instead.
	 */
	MiDataPartitionValue restore(MiIdentifier paneId, MiOpt<MiRestoreData> restoreData) throws Exception;
}
