/*
 * Named task kinds; TaskArgs keeps its type as a plain String.
 */
package com.valmeto.saas.utilities.task;

public enum TaskType {
	DRS,DQA,DSS,PCS,AVS,MTT,MAPPING,WORKFLOW,DNB_TASK,DNB_WORKFLOW,DMASK,
	TASKFLOW,MI_TASK
}
