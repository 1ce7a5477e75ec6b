/*
 * Lists the task kinds, each with the string shown for it in the UI. TASK_TYPE_NONE carries null,
 * so callers of getTaskTypeUiString must handle a null result.
 */
package com.valmeto.saas.common.util;

public enum TaskType {

	TASK_TYPE_NONE(null),
	TASK_TYPE_DSS(	"DSS"),
	TASK_TYPE_DRS(	"DRS"),
	TASK_TYPE_DQA(	"DQA"),
	TASK_TYPE_PCS(	"PCS"),
	TASK_TYPE_DNB_WORKFLOW("DNB_WORKFLOW"),
	TASK_TYPE_MTT("MTT"),
	TASK_TYPE_MTT_TEST("MTT_TEST"),
	TASK_TYPE_MTT_DP("MTT_DP"),
	TASK_TYPE_MTT_DP_CDIE("MTT_DP_CDIE"),
	TASK_TYPE_AVS( "AVS"),
	TASK_TYPE_WORKFLOW( "WORKFLOW"),
	TASK_TYPE_DMASK( "DMASK"),
	TASK_TYPE_MAPPING( "MAPPING"),
    TASK_TYPE_PROFILE( "PROFILE")
    ;

	private String taskTypeUiString;
	
	private TaskType(String taskTypeUiString) {
		this.taskTypeUiString = taskTypeUiString;
	}
	
	/**
	 * Returns the string given to the constructor. It is null only for TASK_TYPE_NONE.
	 */
	public final String getTaskTypeUiString(){
		return taskTypeUiString;
	}
}
