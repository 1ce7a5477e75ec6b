/*
 * Starts a taskflow identified only by its URL and follows the run until it reaches a final state.
 * init requires taskUrl and creates the delegate. runTask submits the URL with an optional
 * parameter set name, then stores the returned run id on the shared Monitor with status RUNNING.
 * Each updateRunStatus call looks the run up by id and maps its status. While mapping, it copies
 * the run's asset name into args as the task name.
 */
package com.valmeto.saas.utilities.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utilities.delegate.DelegateFactory;
import com.valmeto.saas.utilities.delegate.ICRTTaskDelegate;
import com.valmeto.saas.utilities.plugin.util.JobCompletionStatus;
import com.valmeto.saas.utils.Configuration;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ICRTTask implements Task{

	private static final Logger LOG = Logger.getLogger(ICRTTask.class);
	private Configuration configuration;
	private UserContext userContext;
	private TaskArgs args;
	private Monitor monitor;
	private ICRTTaskDelegate taskDelegate;
	
	public ICRTTask(Configuration configuration, UserContext userContext) {
		this.configuration = configuration;
		this.userContext = userContext;
	}
	
	@Override
	public boolean init(TaskArgs args, Monitor monitor) {
		this.args = args;
		this.monitor = monitor;
		if(StringUtils.isEmpty(args.getTaskUrl())) {
			LOG.error("Please specify taskUrl.");
			return false;
		}
		// This is only logged: init still returns true, and the task id, name and FRS id are not
		// used anywhere in this class.
		if(!StringUtils.isEmpty(args.getTaskId()) || !StringUtils.isEmpty(args.getTaskName()) || !StringUtils.isEmpty(args.getFrsId())) {
			LOG.error("TASKFLOW can only be started using taskUrl");
		}
		
		//Create delegates
		DelegateFactory delegateFactory = new DelegateFactory(configuration, userContext);
		taskDelegate = delegateFactory.createDelegate(ICRTTaskDelegate.class);
		return true;
	}

	@Override
	public Monitor runTask() throws Exception {
		LOG.info( new Date() + " Running the task: " + args.getTaskUrl());
		try {
			String runId = taskDelegate.runTaskFlow(args.getTaskUrl(),args.getParameterSetUniqueName());
			// Throwing here routes a null run id into the catch below, which records the message
			// and sets the status to ERROR.
			if(null == runId) {
				throw new RuntimeException("runId is empty. Check logs for more details.");
			}
			monitor.setTaskRunId(runId);
			monitor.setStatus(JobCompletionStatus.RUNNING);
			if(!StringUtils.isEmpty(monitor.getTaskRunId()))
				LOG.debug(monitor.getTaskRunId());
		} catch (Exception e) {
			monitor.setError(e.getLocalizedMessage());
			monitor.setStatus(JobCompletionStatus.ERROR);
			return monitor;
		}
		LOG.info(String.format("Submitted run of the task: taskUrl=%s, taskRunId=%s", args.getTaskUrl(), monitor.getTaskRunId()));
		return monitor;
	}

	@Override
	public Monitor updateRunStatus() throws Exception {
		// Polling is a no-op unless the status is RUNNING. Exceptions from the lookup are printed
		// and swallowed, and a null entry changes nothing, so in both cases the status stays
		// RUNNING and the next poll retries.
		if (monitor.getStatus() == JobCompletionStatus.RUNNING)
		{
			JsonNode jobEntry;
			try {
				jobEntry = taskDelegate.getMonitorByRunId(monitor.getTaskRunId());
				if(null != jobEntry) {
					LOG.info(new Date() + " Task " + args.getTaskUrl() + " with run Id " + 
							monitor.getTaskRunId() + " found in activity log");
					JobCompletionStatus runStatus = getRunStatus(jobEntry);
					monitor.setStatus(runStatus);
				}	
			}catch(Exception ex) {
				ex.printStackTrace();
			}
			}
		return monitor;
	}
	
	/**
	 * Mapping: SUCCESS gives SUCCESS, SUSPENDED gives ERROR, and FAILED gives FAILURE. Any other
	 * value, including a missing status, stays RUNNING, so polling continues. The comparisons are
	 * written with the literal first, so a null status does not throw.
	 */
	private JobCompletionStatus getRunStatus(JsonNode jobEntry) {
		String status = null;
		if (jobEntry.get("status") != null) {
			status = jobEntry.get("status").asText();
		}
		
		String assetName = null;
		if (jobEntry.get("assetName") != null) {
			assetName = jobEntry.get("assetName").asText();
		}

		String startTime = null;
		if (jobEntry.get("startTime") != null) {
			startTime = jobEntry.get("startTime").asText();
		}
		
		String endTime = null;
		if (jobEntry.get("endTime") != null) {
			endTime = jobEntry.get("endTime").asText();
		}

		String errorMessage = null;
		if (jobEntry.get("errorMessage") != null) {
			errorMessage = jobEntry.get("errorMessage").asText();
		}

		String subtasks = null;
		if (jobEntry.get("subtasks") != null) {
			subtasks = jobEntry.get("subtasks").asText();
		}
		
		
		//setting task name with the asset name of the run
		args.setTaskName(assetName);
		
		JobCompletionStatus jobStatus;
		if ("SUCCESS".equalsIgnoreCase(status)) {
			jobStatus = JobCompletionStatus.SUCCESS;
		}else if ("SUSPENDED".equalsIgnoreCase(status)) {
			jobStatus = JobCompletionStatus.ERROR;
		}else if ("FAILED".equalsIgnoreCase(status)) {
			jobStatus = JobCompletionStatus.FAILURE;
		}else {
			jobStatus = JobCompletionStatus.RUNNING;
		}
		LOG.info( "Job Status:  "+jobStatus.getStatus());
		// Run details are logged only when the mapped status reports itself final, and the error
		// message is appended only for non-SUCCESS outcomes.
		if(jobStatus.isFinal()) {
			String message = "Details: ID: runId: " + monitor.getTaskRunId() + " Start Time: " + startTime + " End Time: " + endTime + " Subtask Count: " + subtasks;
			if(jobStatus != JobCompletionStatus.SUCCESS) {
				message += " Error/Warning Message: " + errorMessage;
			}
			LOG.info( message);
		}
		
		return jobStatus;
	}
}
