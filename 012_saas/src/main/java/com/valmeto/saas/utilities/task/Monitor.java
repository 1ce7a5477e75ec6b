/*
 * Mutable record of one task run: its task id, run id, completion status and error text, passed
 * into Task.init and returned by runTask and updateRunStatus.
 */
package com.valmeto.saas.utilities.task;

import com.valmeto.saas.utilities.plugin.util.JobCompletionStatus;

public class Monitor {
	/**
	 * Starts at START until a caller sets another status.
	 */
	private JobCompletionStatus status = JobCompletionStatus.START;
	private String taskId;
	private String taskRunId;
	private String error;
	
	public void setTaskId(String taskId){
		this.taskId=taskId;
	}
	
	public String getTaskId(){
		return taskId;
	}
	
	public void setStatus(JobCompletionStatus status){
		this.status=status;
	}
	
	public JobCompletionStatus getStatus(){
		return status;
	}
	
	public void setTaskRunId(String taskRunId){
		this.taskRunId = taskRunId;
	}
	
	public String getTaskRunId(){
		return taskRunId;
	}
	
	public void setError(String error){
		this.error = error;
	}
	
	public String getError(){
		return error;
	}
}
