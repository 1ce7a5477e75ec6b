package com.valmeto.saas.app.api.agent.v1;

import com.valmeto.runtime.common.application.serviceregistration.AppContextImpl;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Where the agent reports the state of each app it runs, and learns the state the cloud wants.
 */
@RequestMapping("/api/agent/v1/servicediscovery/agent/{agentId}/service/{name}/{version}")
public interface ServiceDiscovery {

	@PutMapping(consumes = "application/json")
	void registerService(@PathVariable("agentId") String agentId, @PathVariable("name") String name,
			@PathVariable("version") String version, @RequestBody AppContextImpl appContext);

	/** Plain text: RUNNING, SOFT_STOP, ... */
	@GetMapping("/desiredStatus")
	ResponseEntity<String> getDesiredStatus(@PathVariable("agentId") String agentId, @PathVariable("name") String name,
			@PathVariable("version") String version);

}
