package com.valmeto.saas.app.api.agent.v1;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.saas.common.appspec.AppspecString;
import com.valmeto.saas.common.appspec.AppspecVersions;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * The app specs the cloud assigns to an agent.
 */
@RequestMapping("/api/agent/v1/appspec")
public interface AppSpecService {

	@GetMapping(path = "/versions/agent/{id}", produces = "application/json")
	AppspecVersions getAgentAppspecs(@PathVariable("id") String agentId);

	@GetMapping(path = "/agent/{id}/{name}/{version}/", produces = "application/json")
	AppspecString getAgentAppspec(@PathVariable("id") String agentId, @PathVariable("name") String appspecName,
			@PathVariable("version") String version);

	/** Asks for the given apps; the answer lists those the org is licensed for, as [{"appspecName": ...}]. */
	@PostMapping(path = "/register", consumes = "application/json", produces = "application/json")
	JsonNode register(@RequestBody AgentAppRegisterRequest request);

}
