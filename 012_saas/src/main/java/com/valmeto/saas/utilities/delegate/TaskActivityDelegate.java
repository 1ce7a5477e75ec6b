/*
 * Queries the task activity service. The three monitor lookups each fetch the full activity
 * monitor list and scan it in order for the first entry whose fields match, returning null when
 * none does. The log lookup instead passes task id and run id as query parameters and returns the
 * response as is.
 */
package com.valmeto.saas.utilities.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.BaseDelegate;
import com.valmeto.saas.utils.Configuration;

import java.util.List;

public class TaskActivityDelegate extends BaseDelegate {

	public TaskActivityDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
		super(configuration, om, context);
	}

	/**
	 * Task id is compared ignoring case and run id exactly; for example, task id ABC with run 7
	 * matches an entry with taskId abc and runId 7.
	 */
	public JsonNode getActivityMonitorEntryByTaskIdAndRunId(String taskId, long runId) {
		JsonNode result = doGet("/v2/activity/activityMonitor", List.class);
		for (int i = 0; i < result.size(); i++) {
			JsonNode amNode = result.get(i);
			String otaskId = amNode.get("taskId").textValue();
			long otaskRunId = amNode.get("runId").longValue();
			if (taskId.equalsIgnoreCase(otaskId) && runId == otaskRunId) {
				return amNode;
			}
		}
		return null;
	}

	public JsonNode getActivityLogByTaskIdAndRunId(String taskId, long taskRunId) {
		return doGet("/v2/activity/activityLog?taskId=" + taskId + "&runId=" + taskRunId, List.class);
	}

	/**
	 * Matches on both taskName and the entry's type field, each ignoring case; when several
	 * entries match, the first in the list is returned.
	 */
	public JsonNode getActivityMonitorEntryByTaskNameAndType(String taskName, String taskType) {
		JsonNode result = doGet("/v2/activity/activityMonitor", List.class);
		for (int i = 0; i < result.size(); i++) {
			JsonNode amNode = result.get(i);
			String otaskName = amNode.get("taskName").textValue();
			String otaskType = amNode.get("type").textValue();
			if (taskName.equalsIgnoreCase(otaskName) && taskType.equalsIgnoreCase(otaskType)) {
				return amNode;
			}
		}
		return null;
	}

	/**
	 * Same scan as the name lookup, but keyed on taskId instead of taskName, with both comparisons
	 * ignoring case.
	 */
	public JsonNode getActivityMonitorEntryByTaskIdAndType(String taskId, String taskType) {
		JsonNode result = doGet("/v2/activity/activityMonitor", List.class);
		for (int i = 0; i < result.size(); i++) {
			JsonNode amNode = result.get(i);
			String otaskId = amNode.get("taskId").textValue();
			String otaskType = amNode.get("type").textValue();
			if (taskId.equalsIgnoreCase(otaskId) && taskType.equalsIgnoreCase(otaskType)) {
				return amNode;
			}
		}
		return null;
	}

}
