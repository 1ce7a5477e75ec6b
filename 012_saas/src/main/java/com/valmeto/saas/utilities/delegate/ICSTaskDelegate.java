/*
 * Starts a task through a POST to v2/job, identified by id, federated id or name. Each of the
 * three public methods passes one identifier to the shared runTask, which builds the JSON job
 * body. addHeaders adds an Infa-App-Id header set to cli after the base headers.
 */
package com.valmeto.saas.utilities.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.BaseDelegate;
import com.valmeto.saas.utils.Configuration;

import java.net.HttpURLConnection;

public class ICSTaskDelegate extends BaseDelegate {
	public ICSTaskDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
		super(configuration, om, context);
	}

	public JsonNode runTaskById(String taskId, String taskType, String parameterFile, String parameterDir) {
		return runTask(taskId, null, null, taskType, parameterFile, parameterDir);
	}

	public JsonNode runTaskByFrsId(String frsId, String taskType, String parameterFile, String parameterDir) {
		return runTask(null, frsId, null, taskType, parameterFile, parameterDir);

	}

	public JsonNode runTaskByName(String taskName, String taskType, String parameterFile, String parameterDir) {
		return runTask(null, null, taskName, taskType, parameterFile, parameterDir);
	}

	private JsonNode runTask(String taskId, String taskFrsId, String taskName, String taskType, String parameterFile,
			String parameterDir) {
		ObjectNode node = objectMapper.createObjectNode();
		node.put("@type", "job");
		node.put("taskType", taskType);
		// At most one identifier is written, with taskId taking precedence over taskFrsId and
		// taskFrsId over taskName; if all three are null, the body carries no identifier.
		if (taskId != null)
			node.put("taskId", taskId);
		else if (taskFrsId != null)
			node.put("taskFederatedId", taskFrsId);
		else if (taskName != null)
			node.put("taskName", taskName);

		// The runtime object is added only when a parameter file or directory is given; for
		// example, file p.txt with no directory adds runtime with @type mtTaskRuntime and
		// parameterFileName p.txt only.
		if (parameterFile != null || parameterDir != null) {
			ObjectNode node21 = objectMapper.createObjectNode();
			node21.put("@type", "mtTaskRuntime");
			if (parameterFile != null)
				node21.put("parameterFileName", parameterFile);
			if (parameterDir != null)
				node21.put("parameterFileDir", parameterDir);
			node.put("runtime", node21);
		}

		return doPost("v2/job", node);
	}

	@Override
	protected void addHeaders(HttpURLConnection connection) {
		super.addHeaders(connection);
		connection.setRequestProperty("Infa-App-Id", "cli");
	}
}
