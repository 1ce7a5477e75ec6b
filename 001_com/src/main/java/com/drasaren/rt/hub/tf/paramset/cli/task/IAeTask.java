package com.drasaren.rt.hub.tf.paramset.cli.task;

/**
 * 
 * Interface class to be used for implementing the
 * tasks included in the CLI
 * <p>
 * For any new task to be added to the CLI,
 * this interface needs to be implemented
 * 
 *
 */
public interface IAeTask {

	/**
	 * Init method for the task, will be called
	 * before the task execution
	 * 
	 * @param aArgs
	 * @param aMonitor
	 * @return
	 * @throws Exception
	 */
	boolean init(AeTaskArgs aArgs, AeMonitor aMonitor) throws Exception;

	/**
	 * method responsible for running the task
	 * 
	 * @return
	 * @throws Exception
	 */
	AeMonitor runTask() throws Exception;

}
