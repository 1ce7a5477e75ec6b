/*
 * Answer of the AgentRegistration calls, read by Jackson straight into the private fields
 * (visibility ANY) without setters; unknown fields in the answer are ignored, and fields it lacks
 * stay null.
 */
package com.valmeto.saas.app.api.internal.v2;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A registered agent: {"id", "authId", "orgId", "password"}.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Agent {

	private String id;
	private String authId;
	private String orgId;
	private String password;

	public String getId() {
		return id;
	}

	public String getAuthId() {
		return authId;
	}

	public String getOrgId() {
		return orgId;
	}

	public String getPassword() {
		return password;
	}

}
