/*
 * Runs a task of a given type, chosen by task id, FRS id or name (optionally under a folder path),
 * and tracks it on a shared Monitor. init validates that some identifier was given and creates the
 * task, activity and FRS delegates. It then checks the activity monitor for a run already in
 * progress and, if one is found, adopts its ids and sets RUNNING; otherwise it sets START. runTask
 * submits a new run and records the task id and run id from the response. While the status is
 * RUNNING, updateRunStatus waits for the run to leave the activity monitor and then maps its first
 * activity-log entry to a final status.
 */
package com.valmeto.saas.utilities.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.FrsV3Delegate;
import com.valmeto.saas.utilities.delegate.DelegateFactory;
import com.valmeto.saas.utilities.delegate.ICSTaskDelegate;
import com.valmeto.saas.utilities.delegate.TaskActivityDelegate;
import com.valmeto.saas.utilities.plugin.util.JobCompletionStatus;
import com.valmeto.saas.utils.Configuration;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ICSTask implements Task{
	
	private static final Logger LOG = Logger.getLogger(ICSTask.class);
	private Configuration configuration;
	private UserContext userContext;
	private ICSTaskDelegate taskDelegate;
	private TaskActivityDelegate activityDelegate;
	private FrsV3Delegate frsDelegate;

	
	private TaskArgs args;
	private Monitor monitor;

	
	public ICSTask(Configuration configuration, UserContext userContext) {
		this.configuration = configuration;
		this.userContext = userContext;
	}

	@Override
	public boolean init(TaskArgs args, Monitor monitor) {
		this.args = args;
		this.monitor = monitor;
		
		// Rejects only when all three identifiers are empty; any one of them lets init continue.
		if(StringUtils.isEmpty(args.getTaskId()) && StringUtils.isEmpty(args.getTaskName()) && StringUtils.isEmpty(args.getFrsId())) {
			LOG.error("Please specify taskId or guid or taskName");
			return false;
		}

		if(StringUtils.isEmpty(args.getFolderPath()))
		LOG.info("Using Default project and folder path.");

		//Create delegates
		DelegateFactory delegateFactory = new DelegateFactory(configuration, userContext);
		taskDelegate = delegateFactory.createDelegate(ICSTaskDelegate.class);
		activityDelegate = delegateFactory.createDelegate(TaskActivityDelegate.class);
		frsDelegate = delegateFactory.createDelegate(FrsV3Delegate.class);
		checkForRunningTaskMonitor();
		return true;
	}
	
	/**
	 * When no lookup is made, or none finds an entry, the status becomes START. A found entry
	 * supplies the task id and run id that later polls use.
	 */
	private void checkForRunningTaskMonitor() {
		JsonNode amEntry = null;
				// Looks up by id only when no name is given; otherwise the name is used even if an
				// id is also set. With only frsId set, there is nothing to look up by.
				if(StringUtils.isEmpty(args.getTaskName())&&!StringUtils.isEmpty(args.getTaskId())) {
					amEntry = activityDelegate.getActivityMonitorEntryByTaskIdAndType(args.getTaskId(), args.getTaskType());
				}else if(!StringUtils.isEmpty(args.getTaskName())) {
					amEntry = activityDelegate.getActivityMonitorEntryByTaskNameAndType(args.getTaskName(), args.getTaskType());
				}
			
			if (amEntry != null) {
				JsonNode amNode = amEntry;
				monitor.setTaskId(amNode.get("taskId").textValue());
				monitor.setTaskRunId(amNode.get("runId").asText());
				String startedBy = amNode.get("startedBy").textValue();
				String runContext = amNode.get("runContextType").textValue();
				String startTime = amNode.get("startTime").textValue();
				LOG.info(String.format("Task %s of type %s already running with run Id %s.", 
						args.getTaskName(), args.getTaskType(), monitor.getTaskRunId()));
				LOG.info(String.format("%s was started by %s at %s using context %s", 
						args.getTaskName(), startedBy, startTime, runContext));
				monitor.setStatus(JobCompletionStatus.RUNNING);
				return;
		}
				monitor.setStatus(JobCompletionStatus.START);
	}

	@Override
	public Monitor runTask() throws Exception {
		// These logs test for null rather than emptiness, so an empty name or id is still logged.
		if(args.getTaskName()!=null){
		LOG.info(new Date() + " Running the task:  name: " + args.getTaskName()+ " of type :"+args.getTaskType());
		}

        if(args.getTaskId()!=null || args.getFrsId() != null){
        LOG.info( new Date() + " Running the task:  Id: " + (null != args.getTaskId() ? args.getTaskId() : args.getFrsId())+ " of type :"+args.getTaskType());
        }
		JsonNode runResult = null;
		try {
			// Precedence is task id, then FRS id, then name, unlike the running check, which
			// prefers the name. The tests are null-only, so an empty string still selects its
			// branch. With all three null, runResult stays null and the monitor ends in ERROR
			// below.
			if(null != args.getTaskId()) {
				runResult = taskDelegate.runTaskById(args.getTaskId(), args.getTaskType(), args.getParameterFile(), args.getParameterDir());
			}else if (null != args.getFrsId()) {
				runResult = taskDelegate.runTaskByFrsId(args.getFrsId(), args.getTaskType(), args.getParameterFile(), args.getParameterDir());
			}else if (null != args.getTaskName()) {
				if(StringUtils.isEmpty(args.getFolderPath())) {
					runResult = taskDelegate.runTaskByName(args.getTaskName(), args.getTaskType(), args.getParameterFile(), args.getParameterDir());
				}else {
					// With a folder path, the name is first resolved to an FRS id through the
					// path-based asset lookup, using the task type as the document type.
					String frsId = frsDelegate.lookupAssetId(getTaskPath(args.getFolderPath(), args.getTaskName()), args.getTaskType());
					runResult = taskDelegate.runTaskByFrsId(frsId, args.getTaskType(),args.getParameterFile(), args.getParameterDir());
				}
			}
			// RUNNING is set before the response is inspected; an error response or a null result
			// overrides it to ERROR.
			monitor.setStatus(JobCompletionStatus.RUNNING);
		} catch (Exception e) {
			monitor.setError(e.getLocalizedMessage());
			monitor.setStatus(JobCompletionStatus.ERROR);
			return monitor;
		}

		if (runResult != null) {
			LOG.debug(runResult);
			String taskId = runResult.get("taskId").textValue();
			String taskRunId = runResult.get("runId").asText();
			// The response is treated as an error only when "@type" is exactly "error"; its
			// description becomes the monitor's error message.
			String errType = runResult.get("@type").textValue();
			if (errType != null && !errType.isEmpty() && errType.equals("error")) {
				String desc = runResult.get("description").textValue();
				monitor.setError(desc);
				monitor.setStatus(JobCompletionStatus.ERROR);
			}else {
				monitor.setTaskId(taskId);
				monitor.setTaskRunId(taskRunId);
			}
		}else {
			monitor.setError("No response received for run of the task");
			monitor.setStatus(JobCompletionStatus.ERROR);
		}
		// This log line runs in both branches, so after an error it shows whatever ids the monitor
		// already held.
		LOG.info(String.format("Submitted run of the task: taskId=%s, taskRunId=%s", 
				monitor.getTaskId(), monitor.getTaskRunId()));
		return monitor;
	}
	
	@Override
	public Monitor updateRunStatus() {
		if (monitor.getStatus() == JobCompletionStatus.RUNNING)
		{
			// The run id stored on the monitor must parse as a long.
			JsonNode monitorEntry = activityDelegate.getActivityMonitorEntryByTaskIdAndRunId(monitor.getTaskId(), 
					Long.valueOf(monitor.getTaskRunId()));
			// no longer in the activity monitor: look up the finished run in the activity log
			if (null == monitorEntry) {
				
				JsonNode alEntries = activityDelegate.getActivityLogByTaskIdAndRunId(monitor.getTaskId(), Long.valueOf(monitor.getTaskRunId()));
					// An empty log leaves the status RUNNING, so the next poll tries again; only
					// the first entry is mapped.
					if(alEntries.size() > 0) {
						LOG.info(new Date() + " Task " + monitor.getTaskId() + " with run Id " + 
		        				monitor.getTaskRunId() + " found in activity log");
		        		JobCompletionStatus runStatus = getRunStatus(alEntries.get(0));
		        		monitor.setStatus(runStatus);
	        	}	
			}
		}
		return monitor;
	}
	
	/**
	 * The row counts, times and ids are gathered only for logging, and the result depends on the
	 * state field alone. The error message is logged for every outcome except SUCCESS, including
	 * WARNING.
	 */
	private JobCompletionStatus getRunStatus(JsonNode alEntry) {
		String alJobId = null;
		if (alEntry.get("id") != null) {
			alJobId = alEntry.get("id").asText();
		}
					
		String alJobRunId = null;
		if (alEntry.get("runId") != null) {
			alJobRunId = alEntry.get("runId").asText();
		}
			
		String alJobState = null;
		if (alEntry.get("state") != null) {
			alJobState = alEntry.get("state").asText();
		}

		String alSourceRows = null;
		if (alEntry.get("successSourceRows") != null) {
			alSourceRows = alEntry.get("successSourceRows").asText();
		}
		String alTargetRows = null;
		if (alEntry.get("successTargetRows") != null) {
			alTargetRows = alEntry.get("successTargetRows").asText();
		}
		String alFailedTargetRows = null;
		if (alEntry.get("failedTargetRows") != null) {
			alFailedTargetRows = alEntry.get("failedTargetRows").asText();
		}

		String alStartTime = null;
		if (alEntry.get("startTime") != null) {
			alStartTime = alEntry.get("startTime").asText();
		}
		String alEndTime = null;
		if (alEntry.get("endTime") != null) {
			alEndTime = alEntry.get("endTime").asText();
		}

		String alErrorMsg = null;
		if (alEntry.get("errorMsg") != null) {
			alErrorMsg = alEntry.get("errorMsg").asText();
		}
		// activity log state: "1" is success, "2" is warning, anything else is failure
		JobCompletionStatus jobStatus;
		if (alJobState.equalsIgnoreCase("1")) {
			jobStatus = JobCompletionStatus.SUCCESS;
		}else if (alJobState.equalsIgnoreCase("2")) {
			jobStatus = JobCompletionStatus.WARNING;
		}else {
			jobStatus = JobCompletionStatus.FAILURE;
		}
		LOG.info( "Job Status:  "+jobStatus.getStatus());
		if(jobStatus.equals(JobCompletionStatus.SUCCESS)) {
			LOG.info( "Details: ID: " + alJobId + " run Id: " + alJobRunId + " Start Time: " + alStartTime + " End Time: " + alEndTime + " Source Rows: " + alSourceRows + ", Target Rows: " + alTargetRows + " Failed Rows: " + alFailedTargetRows);
		}else {
			LOG.info( "Details: ID: " + alJobId + " run Id: " + alJobRunId + " Start Time: " + alStartTime + " End Time: " + alEndTime + " Source Rows: " + alSourceRows + ", Target Rows: " + alTargetRows + " Failed Rows: " + alFailedTargetRows + " Error/Warning Message: " + alErrorMsg );
		}
		return jobStatus;
	}
	
	/**
	 * Joins with exactly one slash: "Proj/" and "load" give "Proj/load", and "Proj" and "load"
	 * also give "Proj/load".
	 */
	private String getTaskPath(String folderPath, String taskName) {
		if(folderPath.endsWith("/")) {
			return folderPath + taskName;
		}else {
			return folderPath + "/" + taskName;
		}
		
	}


}
