/*
 * Request body for MaService.userInternalLogin, which AgentServiceUtils fills with the agent's
 * authId and decrypted password; Jackson writes the two final fields directly.
 */
package com.valmeto.saas.app.api.services;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * Body of a user login: {"username": ..., "password": ...}.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class UserLogin {

	private final String username;
	private final String password;

	public UserLogin(String username, String password) {
		this.username = username;
		this.password = password;
	}

}
