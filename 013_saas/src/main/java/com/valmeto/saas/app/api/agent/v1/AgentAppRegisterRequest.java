/*
 * Request body for AppSpecService.register: with field visibility ANY and no getters, Jackson
 * writes the private list field straight into the JSON, holding the list it was given.
 */
package com.valmeto.saas.app.api.agent.v1;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.valmeto.saas.common.appspec.AppspecVersion;

import java.util.List;

/**
 * {"appspecVersions": [{"appspecName": ..., "version": ...}]}
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class AgentAppRegisterRequest {

	private final List<AppspecVersion> appspecVersions;

	public AgentAppRegisterRequest(List<AppspecVersion> appspecVersions) {
		this.appspecVersions = appspecVersions;
	}

}
