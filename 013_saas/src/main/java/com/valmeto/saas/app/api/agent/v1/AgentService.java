package com.valmeto.saas.app.api.agent.v1;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The agent's own record in the cloud; the agent is the one whose session the call carries.
 */
@RequestMapping("/api/agent/v1/agent")
public interface AgentService {

	/** The agent goes offline. */
	@PostMapping("/unregister")
	void unregister();

	/** Reports version and device fingerprint; also proves the agent's credentials still hold. */
	@PutMapping(path = "/version", consumes = "application/json")
	void updateVersionSecured(@RequestBody AgentVersionRequest request, @RequestParam("addLicensedApps") boolean addLicensedApps);

}
