/*
 * Request body for MaService.agentTokenLogin; Jackson writes both final fields through field
 * visibility, as there are no getters, and the object cannot change after construction.
 */
package com.valmeto.saas.app.api.services;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * Body of an agent token login: {"username": ..., "token": ...}.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AgentTokenLogin {

	private final String username;
	private final String token;

	public AgentTokenLogin(String username, String token) {
		this.username = username;
		this.token = token;
	}

}
