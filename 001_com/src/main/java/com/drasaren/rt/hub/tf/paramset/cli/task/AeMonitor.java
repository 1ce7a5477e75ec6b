package com.drasaren.rt.hub.tf.paramset.cli.task;

import com.drasaren.rt.hub.tf.paramset.cli.utils.AeActionCompletionStatus;

/**
 * 
 * Monitor class to keep track of the result of the action, will have
 * response returned by the server and completion status.
 * 
 *
 */
public class AeMonitor {
	/**
	 * Starts at START; runTask moves it to SUCCESS or ERROR. Nothing here resets the response or
	 * error, so a reused monitor keeps values from earlier runs.
	 */
	private AeActionCompletionStatus mStatus = AeActionCompletionStatus.START;
	private String mTaskRunResponse;
	/**
	 * Set by runTask only when the action fails.
	 */
	private String mError;

	/**
	 * set status of the action, in validation and other
	 * intermediate stages
	 * @param aStatus
	 */
	public void setStatus(AeActionCompletionStatus aStatus) {
		this.mStatus = aStatus;
	}

	/**
	 * get the current status of the action
	 * 
	 * @return
	 */
	public AeActionCompletionStatus getStatus() {
		return mStatus;
	}

	/**
	 * get the response returned by the server when task is run
	 * @return
	 */
	public String getTaskRunResponse() {
		return mTaskRunResponse;
	}

	/**
	 * set the response for the task
	 * 
	 * @param aTaskRunResponse
	 */
	public void setTaskRunResponse(String aTaskRunResponse) {
		this.mTaskRunResponse = aTaskRunResponse;
	}

	/**
	 * add error to this monitor if it happens 
	 * 
	 * @param aError
	 */
	public void setError(String aError) {
		mError = aError;
	}

	/**
	 * get the error message if logged to this monitor
	 * @return
	 */
	public String getError() {
		return mError;
	}
}
