/*
 * Starts task flows on the /active-bpel service and reads their status. runTaskFlow picks a URL
 * form, issues a GET and extracts the run id, which getMonitorByRunId takes to query status. It
 * also replaces the base delegate's appendApi and getSessionIdToken hooks.
 */
package com.valmeto.saas.utilities.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valmeto.saas.core.UserContext;
import com.valmeto.saas.delegate.BaseDelegate;
import com.valmeto.saas.utils.Configuration;

import java.net.MalformedURLException;
import java.net.URL;

public class ICRTTaskDelegate extends BaseDelegate {

	public ICRTTaskDelegate(Configuration configuration, ObjectMapper om, UserContext context) {
		super(configuration, om, context);
	}

	@Override
	protected void appendApi(String url, StringBuilder sb) {
	}
	
	@Override
	protected String getSessionIdToken() {
		return "IDS-SESSION-ID"; 
	}
	
	private String getBaseUrlString() throws MalformedURLException {
		URL baseUrl = new URL(configuration.getFlSaasUrl());
		return baseUrl.getProtocol() + "://" + baseUrl.getAuthority() + "/active-bpel";
	}
	
	public String runTaskFlow(String taskName, String parameterSetUniqueName) throws MalformedURLException {
		String url = null;
		// Without a parameter set, the path is /tf/ or /rt/ according to useTfUrl; for example,
		// task Load with useTfUrl false gives /active-bpel/rt/Load. With a set, the path is always
		// /tf/{task}/paramset/{set}.
		if (parameterSetUniqueName == null) {
			boolean useTfUrl = configuration.isUseTfUrl();
			String urlComponent = useTfUrl ? "/tf/" : "/rt/";
			url = getBaseUrlString() + urlComponent + taskName;
		} else {
			url = getBaseUrlString() + "/tf/" + taskName + "/paramset/" + parameterSetUniqueName;
		}
		JsonNode result = doGet(url);
		JsonNode runId = result.get("RunId");
		// A JSON null RunId yields a null result rather than the text "null".
		if (! runId.isNull()) {
			return runId.asText();
		}
		return null;
	}
	
	public JsonNode getMonitorByRunId(String runId) throws MalformedURLException {
		return doGet(getBaseUrlString() + "/services/tf/status/" + runId);
	}
}
