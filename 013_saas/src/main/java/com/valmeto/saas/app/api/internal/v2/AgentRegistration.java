package com.valmeto.saas.app.api.internal.v2;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Registration of a new agent on the pod. With a password the caller's session (IDS-SESSION-ID)
 * names the org; with a token the request itself carries user, token and org. Either way the answer
 * is the agent's identity, with the password it logs in with from then on.
 */
@RequestMapping("/internal/api/v2/agent")
public interface AgentRegistration {

	@PostMapping(path = "/register", consumes = "application/json", produces = "application/json")
	Agent registerWithUnsecurePassword(@RequestBody AgentRegistrationRequest request);

	@PostMapping(path = "/registerWithToken", consumes = "application/json", produces = "application/json")
	Agent registerWithTokenWithUnsecurePassword(@RequestBody AgentTokenRegistrationRequest request);

}
