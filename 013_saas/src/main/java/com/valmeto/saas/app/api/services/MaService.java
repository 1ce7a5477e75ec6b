package com.valmeto.saas.app.api.services;

import com.fasterxml.jackson.databind.JsonNode;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Log-in calls of the identity service, on the master URL. The answers are read with findValue:
 * user login gives sessionId, orgId, serverUrl (the pod) and jwtToken; agent token login gives
 * podUrl and orgId.
 */
public interface MaService {

	@PostMapping(path = "/identity-service/api/v3/InternalLogin", consumes = "application/json", produces = "application/json")
	JsonNode userInternalLogin(@RequestBody UserLogin userLogin);

	@PostMapping(path = "/identity-service/api/v3/AgentTokenLogin", consumes = "application/json", produces = "application/json")
	JsonNode agentTokenLogin(@RequestBody AgentTokenLogin agentTokenLogin);

}
