/*
 * Task contract: set up from TaskArgs and a Monitor, run, and report run status.
 */
package com.valmeto.saas.utilities.task;

public interface Task {

	public boolean init(TaskArgs taskArgs, Monitor monitor) throws Exception;
	
	public Monitor runTask() throws Exception;
	
	public Monitor updateRunStatus() throws Exception;
}
