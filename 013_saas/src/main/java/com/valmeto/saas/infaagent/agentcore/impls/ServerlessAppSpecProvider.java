/*
 * Builds the list of applications an agent should run. Names from the InfaAgent.apps property
 * select entries from the image's supported apps, and that selection is registered with the cloud
 * service. Only apps named in the response are fetched and parsed into Application objects.
 * getNumberOfLicensedApps() reports how many names the last registration returned.
 */
package com.valmeto.saas.infaagent.agentcore.impls;

import com.fasterxml.jackson.databind.JsonNode;
import com.valmeto.runtime.common.application.Application;
import com.valmeto.runtime.common.application.ApplicationFactory;
import com.valmeto.saas.common.appspec.AppspecVersion;
import com.valmeto.runtime.common.f.FunctionWithException;
import com.valmeto.saas.app.api.agent.v1.AgentAppRegisterRequest;
import com.valmeto.saas.app.api.agent.v1.AppSpecService;
import com.valmeto.saas.infaagent.agentcore.AppSpecProvider;
import com.valmeto.saas.infaagent.agentcore.ImageProperties;
import com.valmeto.saas.infaagent.appscommon.AgentProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerlessAppSpecProvider implements AppSpecProvider {
	private static final Logger LOG = LoggerFactory.getLogger(ServerlessAppSpecProvider.class);
	private final AgentProperties agentProperties;
	private final ImageProperties imageProperties;
	private final AppSpecService applicationService;
	/**
	 * Stays -1 until getAppSpecs() has received a registration response.
	 */
	private int numRegisteredApps = -1;
	
	public ServerlessAppSpecProvider(AgentProperties agentProperties, ImageProperties imageProperties, AppSpecService applicationService) {
		this.agentProperties = agentProperties;
		this.imageProperties = imageProperties;
		this.applicationService = applicationService;
	}

	
	@Override
	public List<Application> getAppSpecs() throws Exception {
			
		// Comma-separated names are trimmed, so "A, B" gives {A, B}; without the property, only
		// Data_Integration_Server is used.
		Set<String> set = Stream.of(agentProperties.getProperty("InfaAgent.apps","Data_Integration_Server").split(","))
				.map(s->s.trim()).collect(Collectors.toSet());
		
		Predicate<AppspecVersion> isInRunList = appSpec -> set.contains(appSpec.getAppspecName());
		
		List<AppspecVersion> appSpecVersions = imageProperties.getSupportedApps().stream().filter(isInRunList).collect(Collectors.toList());

		
		Set<String> licenseApps = new HashSet<String>();
		JsonNode apps = applicationService.register(new AgentAppRegisterRequest(appSpecVersions));
		// Each element of the response is read for its appspecName field, and that text is what
		// counts as licensed.
		apps.forEach(n->
			licenseApps.add(n.get("appspecName").asText())
		);
		
		// Names requested but absent from the response are only logged as a warning; they do not
		// fail the call.
		set.stream().filter(a-> !licenseApps.contains(a)).forEach(a-> LOG.warn("Application " + a + " is unlicensed."));
		
		// Counts distinct names in the response; this can differ from the size of the returned
		// list when the response names an app that was not in the supported selection.
		numRegisteredApps = licenseApps.size();
		
		return appSpecVersions.stream()
		  .filter(as-> licenseApps.contains(as.getAppspecName()))
		  
		  .map(FunctionWithException.executeAndThrowRuntimeExceptionOnError(appspecVersion -> 
		  
			     ApplicationFactory.readFrom(applicationService.getAgentAppspec(
				agentProperties.getId(),
				appspecVersion.getAppspecName(),
				appspecVersion.getVersion()).getAppspec()))
			  )
		 .collect(Collectors.toList());
	}	
	
	
	public int getNumberOfLicensedApps() {
		return numRegisteredApps;
	}	
}
