/*
 * Starts an MI_TASK job through remote delegates and tracks its run on a shared Monitor. init must
 * be called first: it checks that some identifier was given, builds the three delegates, resolves
 * the FRS id and checks for a job already active on it. That check leaves the monitor at RUNNING
 * (an existing run it adopted), START, or ERROR. runTask then submits the run by FRS id and
 * records the returned run id. updateRunStatus polls while the status is RUNNING and maps the
 * final job state to SUCCESS or FAILURE.
 */
package com.valmeto.saas.utilities.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.FRSServiceDelegate;
import com.valmeto.saas.delegate.FrsV3Delegate;
import com.valmeto.saas.utilities.delegate.DelegateFactory;
import com.valmeto.saas.utilities.delegate.FITaskDelegate;
import com.valmeto.saas.utilities.plugin.util.JobCompletionStatus;
import com.valmeto.saas.utils.Configuration;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FITask implements Task {
	
	private static final Logger LOG = Logger.getLogger(FITask.class);
	/**
	 * Used as the document type for every FRS lookup and in the runTask log line.
	 */
	private static final String frsDocumentType = TaskType.MI_TASK.name();//"MI_TASK";
	private Configuration configuration;
	private UserContext userContext;
	private TaskArgs args;
	private Monitor monitor;
	/**
	 * Set only after a successful resolution in evaluateFrsId, so it stays null when resolution
	 * fails; checkForRunningTaskMonitor treats that null as an error.
	 */
	private String frsId;
	private FITaskDelegate taskDelegate;
	private FRSServiceDelegate frsDelegate;
	private FrsV3Delegate  frsV3Delegate;

	public FITask(Configuration configuration, UserContext userContext) {
		this.configuration = configuration;
		this.userContext = userContext;
	}

	@Override
	public boolean init(TaskArgs args, Monitor monitor) throws Exception {
		this.args = args;
		this.monitor = monitor;
		
		// Rejects only when all three identifiers are empty; any single one is enough to proceed.
		if(StringUtils.isEmpty(args.getTaskId()) && StringUtils.isEmpty(args.getTaskName()) && StringUtils.isEmpty(args.getFrsId())) {
			LOG.error("Please specify taskId or guid or taskName");
			return false;
		}

		// The folder path is optional; without it, a name lookup goes through the name-based FRS
		// lookup instead of the path-based asset lookup.
		if(StringUtils.isEmpty(args.getFolderPath()))
		LOG.info("Using Default project and folder path.");

		//Create delegates
		DelegateFactory delegateFactory = new DelegateFactory(configuration, userContext);
		taskDelegate = delegateFactory.createDelegate(FITaskDelegate.class);
		frsDelegate = delegateFactory.createDelegate(FRSServiceDelegate.class);
		frsV3Delegate = delegateFactory.createDelegate(FrsV3Delegate.class);

		// A failed resolution is recorded on the monitor as ERROR rather than thrown, so init
		// still returns true; callers must check the monitor status before running.
		evaluateFrsId();
		checkForRunningTaskMonitor();
		return true;
	}

	/**
	 * Resolves the FRS id in this order: an explicit frsId argument, then a task id lookup, then
	 * the task name (as a folder path plus name when a folder path is given). Every failure,
	 * including delegate exceptions, sets an error and ERROR status on the monitor and leaves the
	 * field unset.
	 */
	private void evaluateFrsId() {
		try {
			if(!StringUtils.isEmpty(args.getFrsId())) {
				frsId = args.getFrsId();
				return;
			}
			if(!StringUtils.isEmpty(args.getTaskId())) {
				// This local shadows the field, so the field is assigned only after the empty
				// check passes.
				String frsId = frsDelegate.lookupFrsId(args.getTaskId(), null, frsDocumentType);
				if(StringUtils.isEmpty(frsId)) {
					String errorMessage = "Unable to find task with taskId " + args.getTaskId() + " and type " + args.getTaskType();
					LOG.error(errorMessage);
					monitor.setError(errorMessage);
					monitor.setStatus(JobCompletionStatus.ERROR);
					return;
				}
				this.frsId = frsId;
				return;
			}
			String frsId ;
			if(!StringUtils.isEmpty(args.getFolderPath())){
				// For folder "Proj/Sub" and name "load", the asset lookup gets "Proj/Sub/load".
				frsId = frsV3Delegate.lookupAssetId(getTaskPath(args.getFolderPath(), args.getTaskName()), frsDocumentType);
			}else {
			    frsId = frsDelegate.lookupFrsId(null, args.getTaskName(), frsDocumentType);
			}
			if(!StringUtils.isEmpty(frsId)) {
				this.frsId = frsId;
				return;
			}
			String errorMessage = "Unable to find task with taskName " + args.getTaskName() + " and type " + 
					args.getTaskType() + (StringUtils.isEmpty(args.getFolderPath()) ? "" : " at location " + args.getFolderPath());
			LOG.error(errorMessage);
			monitor.setError(errorMessage);
			monitor.setStatus(JobCompletionStatus.ERROR);
			return;
		}catch(Exception e) {
			LOG.error(e.getMessage());
			monitor.setError(e.getLocalizedMessage());
			monitor.setStatus(JobCompletionStatus.ERROR);
			return;
		}
	}
	
	/**
	 * Must run after evaluateFrsId, since it depends on the resolved id. If a job is already
	 * active, the monitor adopts that job's run id and status RUNNING, so the caller can poll the
	 * existing run. Otherwise the status is START, and an empty id gives ERROR.
	 */
	private void checkForRunningTaskMonitor() {
		if(!StringUtils.isEmpty(frsId)) {
		JsonNode activeJobEntry;
			try {
				activeJobEntry = taskDelegate.getActiveJob(frsId);
			} catch (Exception e) {
				monitor.setError(e.getLocalizedMessage());
				monitor.setStatus(JobCompletionStatus.ERROR);
				return;
			}
			
			if (activeJobEntry != null) {
				JsonNode activeJobNode = activeJobEntry;
				monitor.setTaskId(frsId);
				// runId is read with asText so that a numeric value still yields a string, while
				// startedBy and startTime use textValue, which gives null for non-text nodes.
				monitor.setTaskRunId(activeJobNode.get("runId").asText());
				String startedBy = activeJobNode.get("startedBy").textValue();

				String startTime = activeJobNode.get("startTime").textValue();
				LOG.info(String.format("Task with Id %s of type %s already running with run Id %s.", 
						monitor.getTaskId(), args.getTaskType(), monitor.getTaskRunId()));
				LOG.info(String.format("Task with Id %s was started by %s at %s", 
						monitor.getTaskId(), startedBy, startTime));
				monitor.setStatus(JobCompletionStatus.RUNNING);
				return;
			} else {
				monitor.setStatus(JobCompletionStatus.START);
			}
		}else{
			String errorMessage =  "Unable to evaluate guid with the given arguments";
			monitor.setError(errorMessage);
			monitor.setStatus(JobCompletionStatus.ERROR);
		}
	}
	
	/**
	 * The status is set to RUNNING as soon as the delegate call returns, and may then be
	 * overridden to ERROR when the response reports an empty or FAILED status. The monitor's task
	 * id and run id are set only on acceptance.
	 */
	@Override
	public Monitor runTask() throws Exception {
		StringBuilder runLog = new StringBuilder("Running the task: ");
		if(!StringUtils.isEmpty(args.getTaskName())) {
			runLog.append(String.format("Name : %s, ", args.getTaskName()));
		}
		
		if(!StringUtils.isEmpty(args.getTaskId())){
			runLog.append(String.format("Task Id : %s, ", args.getTaskId()));
		}
		runLog.append(String.format("FrsId : %s, of type : %s", frsId, frsDocumentType));
		LOG.info( new Date() + runLog.toString());
		JsonNode runResult = null;
		try {
			runResult = taskDelegate.runTask(frsId);
			monitor.setStatus(JobCompletionStatus.RUNNING);
		} catch (Exception e) {
			monitor.setError(e.getLocalizedMessage());
			monitor.setStatus(JobCompletionStatus.ERROR);
			return monitor;
		}

		if (runResult != null) {
			LOG.debug(runResult);
			// path() returns a missing node instead of null, so an absent runId gives "" and an
			// absent status gives null, which the next check treats as an error.
			String taskRunId = runResult.path("runId").asText();
			String status = runResult.path("status").textValue();
			
			if((StringUtils.isEmpty(status) || status.equals("FAILED"))) {
				String remark = runResult.path("message").textValue();
				monitor.setError(remark);
				monitor.setStatus(JobCompletionStatus.ERROR);
			}else {
				monitor.setTaskId(frsId);
				monitor.setTaskRunId(taskRunId);
				LOG.info(String.format("Submitted run of the task: frsId=%s, taskRunId=%s", 
						monitor.getTaskId(), monitor.getTaskRunId()));
			}
		} else {
			monitor.setError("No response received for run of task " + frsId);
			monitor.setStatus(JobCompletionStatus.ERROR);
		}
		return monitor;
	}
	
	/**
	 * Acts only while RUNNING, so a monitor left in START or ERROR is returned unchanged. The run
	 * id must parse as a long. Any job status other than the exact, case-sensitive "RUNNING"
	 * counts as finished.
	 */
	@Override
	public Monitor updateRunStatus() throws Exception {
		if (monitor.getStatus() == JobCompletionStatus.RUNNING) {
			JsonNode jobStatus = taskDelegate.getJobStatus(Long.valueOf(monitor.getTaskRunId()));
			String status = jobStatus.get("jobStatus").textValue();
			if(!"RUNNING".equals(status)) {
				LOG.info(new Date() + " Task " + monitor.getTaskId() + " with run Id " + 
						monitor.getTaskRunId() + " has run");
				JobCompletionStatus runStatus = getRunStatus(jobStatus);
				monitor.setStatus(runStatus);
			}
		}
		return monitor;
	}
	
	/**
	 * The jobDetails fields are only gathered into the log message; the result depends on
	 * jobStatus alone. "SUCCESS" in any case maps to SUCCESS, while ABORTED and every other value
	 * map to FAILURE.
	 */
	private JobCompletionStatus getRunStatus(JsonNode jobStatusResponse) {
		JobCompletionStatus jobStatus;
		JsonNode jobDetails = jobStatusResponse.get("jobDetails");
		StringBuilder logMessage = new StringBuilder("Details: ");
		if (jobDetails != null) {

			String jobNumber = null;
			if (jobDetails.get("jobNumber") != null) {
				jobNumber = jobDetails.get("jobNumber").asText();
				logMessage.append(String.format("Job  Number: %s, ", jobNumber));
			}
					
			String startTime = null;
			if (jobDetails.get("startTime") != null) {
				startTime = jobDetails.get("startTime").asText();
				logMessage.append(String.format("Start Time: %s, ", startTime));
			}
	
			String endTime = null;
			if (jobDetails.get("endTime") != null) {
				endTime = jobDetails.get("endTime").asText();
				logMessage.append(String.format("End Time: %s, ", endTime));
			}
	
			String successFiles = null;
			if (jobDetails.get("successFiles") != null) {
				successFiles = jobDetails.get("successFiles").asText();
				logMessage.append(String.format("Success Files: %s, ", successFiles));
			}
	
			String failedFiles = null;
			if (jobDetails.get("failedFiles") != null) {
				failedFiles = jobDetails.get("failedFiles").asText();
				logMessage.append(String.format("Failed Files: %s, ", failedFiles));
			}
			
			String messageText = null;
			if (jobDetails.get("messageText") != null) {
				messageText = jobDetails.get("messageText").asText();
				logMessage.append(String.format("Message: %s, ", messageText));
			}
		}
		
		String jobState = null;
		if (jobStatusResponse.get("jobStatus") != null) {
			jobState = jobStatusResponse.get("jobStatus").asText();
		}
		
		if(jobState.equalsIgnoreCase("SUCCESS")){
			jobStatus = JobCompletionStatus.SUCCESS;
		}else if(jobState.equalsIgnoreCase("ABORTED")){
			jobStatus = JobCompletionStatus.FAILURE;
		}else{
			jobStatus = JobCompletionStatus.FAILURE;
		}

		logMessage.append(String.format("Job Status: %s ", jobState));
		LOG.info( "Job Status:  "+jobStatus.getStatus());
		LOG.info(logMessage.toString());
		return jobStatus;
		
	}

	/**
	 * Joins with exactly one slash: "a/" and "t" give "a/t", and "a" and "t" also give "a/t".
	 */
	private String getTaskPath(String folderPath, String taskName) {
		if(folderPath.endsWith("/")) {
			return folderPath + taskName;
		}else {
			return folderPath + "/" + taskName;
		}
		
	}

}
