package com.valmeto.saas.app.api.agent.v1;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The agent's audit trail in the cloud.
 */
public interface AuditService {

	/** One entry: {"timestamp": millis, "level": ..., "code": ..., "message": ...}. */
	@PostMapping(path = "/api/agent/v1/audit", consumes = "application/json")
	void addAuditEntry(@RequestBody Map<String, Object> entry);

}
