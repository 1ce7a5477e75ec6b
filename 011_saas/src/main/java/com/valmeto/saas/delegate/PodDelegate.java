package com.valmeto.saas.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.utils.Configuration;

public class PodDelegate extends IPodDelegate {

	public PodDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
		super(configuration, om, context);
	}

	@Override
	protected String getBaseUrl() {
		// Pod lookups go to the configured MA URL, not to the session's server URL.
		return configuration.getMaUrl();
	}

	/**
	 * Looks up a pod by name; the server URL is cleared for the call and restored afterwards.
	 */
	@Override
	public JsonNode getPod(String podName) {
		// On success the caller's server URL is put back unchanged, even if it was null.
		String serverUrl = context.getServerUrl();
		context.setServerUrl(null);
		JsonNode pod = doGet("/v2/pod/" + podName);
		context.setServerUrl(serverUrl);
		return pod;
	}

	/**
	 * Looks up the default pod; the server URL is cleared for the call and restored afterwards.
	 */
	@Override
	public JsonNode getDefaultPod() {
		String serverUrl = context.getServerUrl();
		context.setServerUrl(null);
		JsonNode pod = doGet("/v2/pod/getdefault");
		context.setServerUrl(serverUrl);
		return pod;
	}

	@Override
	public String getPodUrl(JsonNode pod) {
		// The pod node must carry appUrl; a missing field makes get return null and asText throw.
		return pod.get("appUrl").asText();
	}
}
