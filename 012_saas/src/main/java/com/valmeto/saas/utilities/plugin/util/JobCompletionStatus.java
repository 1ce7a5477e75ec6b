/*
 * Enumerates job outcomes. Each constant pairs a display label, a numeric return value and a flag
 * saying whether the state ends the job.
 */
package com.valmeto.saas.utilities.plugin.util;

public enum JobCompletionStatus {
	EXCEPTION("Exception", -1, true), 
	SUCCESS("Success", 0, true), 
	WARNING("Warning", 1, true),
	NOWAIT("NoWait", 2, true),
	FAILURE("Failure", 3, true), 
	TIMEOUT("Timeout", 4, true),
	ERROR("Error", 5, true),
	/**
	 * RUNNING and START are the only constants whose isFinal is false.
	 */
	RUNNING("Running", 6, false), 
	START("Start", 7, false),;
	
	private String status;
	private int returnValue;
	private boolean isFinal;

	private JobCompletionStatus(String status, int returnValue, boolean isFinal) {
		this.status=status;
		this.returnValue=returnValue;
		this.isFinal=isFinal;
	}
	
	public String getStatus() {
		return status;
	}
	
	public int getReturnValue() {
		return returnValue;
	}
	
	public boolean isFinal() {
		return isFinal;
	}
	
}
