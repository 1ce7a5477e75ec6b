/*
 * Calls the /mftsaas service for tasks addressed by federated id; each method builds its URL from
 * the configured FlSaas URL and passes it to the inherited doGet or doPost, returning the parsed
 * JSON.
 */
package com.valmeto.saas.utilities.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.BaseDelegate;
import com.valmeto.saas.utils.Configuration;

import java.net.MalformedURLException;
import java.net.URL;

public class FITaskDelegate extends BaseDelegate {
	private static final String service = "/mftsaas";

	public FITaskDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
		super(configuration, om, context);
		context.getServerUrl();
	}

	/**
	 * Keeps only the scheme and host:port of the FlSaas URL and replaces its path with /mftsaas; a
	 * malformed URL makes every public method throw MalformedURLException.
	 */
	private String getBaseUrlString() throws MalformedURLException {
		URL baseUrl = new URL(configuration.getFlSaasUrl());
		return baseUrl.getProtocol() + "://" + baseUrl.getAuthority() + service;
	}

	public JsonNode getActiveJob(String frsId) throws MalformedURLException {
		return doGet(getBaseUrlString() + "/api/v1/mitasks/" + frsId + "/job");
	}

	public JsonNode getJobStatus(long runId) throws MalformedURLException {
		return doGet(getBaseUrlString() + "/api/v1/job/" + runId + "/status");
	}
	
	/**
	 * The job request body has a single field, taskId, holding the federated id.
	 */
	public JsonNode runTask(String frsId) throws MalformedURLException {
		ObjectNode jobRequest = objectMapper.createObjectNode();
		jobRequest.put("taskId", frsId);
		return doPost(getBaseUrlString() + "/api/v1/job", jobRequest);
	}

}
