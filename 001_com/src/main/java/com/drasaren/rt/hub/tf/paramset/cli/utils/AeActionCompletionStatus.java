package com.drasaren.rt.hub.tf.paramset.cli.utils;

/**
 * Action Completion Status enum
 */
public enum AeActionCompletionStatus
{
	
	/**
	 * Return values run from -1 to 7. Only RUNNING and START are not final; every other status
	 * ends an action.
	 */
	EXCEPTION("Exception", -1, true),
	SUCCESS("Success", 0, true),
	WARNING("Warning", 1, true),
	NOWAIT("NoWait", 2, true),
	FAILURE("Failure", 3, true),
	TIMEOUT("Timeout", 4, true),
	ERROR("Error", 5, true),
	RUNNING("Running", 6, false),
	START("Start", 7, false);
	
	/** Status */
	private String mStatus;
	/** Return value */
	private int mReturnValue;
	/** Is the action completion status final or not */
	private boolean mIsFinal;
	
	/**
	 * @param aStatus
	 * @param aReturnValue
	 * @param aIsFinal 
	 */
	AeActionCompletionStatus(String aStatus,int aReturnValue, boolean aIsFinal)
	{
		mStatus = aStatus;
		mReturnValue = aReturnValue;
		mIsFinal = aIsFinal;
	}
	
	public String getStatus()
	{
		return mStatus;
	}
	public int getReturnValue()
	{
		return mReturnValue;
	}
	public boolean isFinal()
	{
		return mIsFinal;
	}
}
