package com.zalralix.api.pane.request;

/**
 * The kind of pane request running, as the container callbacks see it.
 */
public enum MeRequestType {
	/**
	 * Card and row forms of initialize, update and delete are separate values.
	 */
	INITIALIZE_CARD, INITIALIZE_ROW, CREATE, REFRESH, UPDATE_CARD, UPDATE_ROW, MOVE_ROW_AFTER, DELETE_CARD, DELETE_ROW, PRINTTHIS, RUNREPORT, ACTION, LOCK,
	UNLOCK
}
