package com.valmeto.saas.sluseragentconfig.parser.plan;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.handlers.apps.AgentConfigHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds and runs the agent handler from a single spec file during initial setup.
 */
public class AWSINITExecutionPlan extends AWSExecutionPlan {

	private Logger logger = LoggerFactory.getLogger(AWSINITExecutionPlan.class);

	Optional<AgentConfigHandler> agentConfigHandler = Optional.empty();

	Optional<ServerlessConfigSpecification> serverlessConfigSpecification;

	private final String currSpecFilePath;

	public static class Builder {
		public AWSINITExecutionPlan getPlan(String specFilePath) {
			return new AWSINITExecutionPlan(specFilePath);
		}
	}

	public static Builder getBuilder() {
		return new Builder();
	}

	public AWSINITExecutionPlan(String specFilePath) {

		currSpecFilePath = specFilePath;
		try {
			this.serverlessConfigSpecification = this.getSpec(specFilePath);
			if (!this.serverlessConfigSpecification.isPresent()) {
				logger.error("Failed to initialize spec for file" + specFilePath);
			}
		} catch (Exception ex) {
			// Only logged. The spec field stays null, and build() then fails inside its catch
			// block.
			logger.error("Failed to initialize spec file" + specFilePath, ex);
		}
	}

	@Override
	public boolean execute() throws ConfigHandlerException {

		// Exceptions from configure() propagate, and its result is ignored. The method returns
		// false when build() stored no handler, and true whenever configure() does not throw.
		if (agentConfigHandler.isPresent()) {
			agentConfigHandler.get().configure();
		}
		return agentConfigHandler.isPresent();
	}

	@Override
	public AWSINITExecutionPlan build() {

		// Any build error is logged, and agentConfigHandler keeps its prior value. That value
		// is empty if build() never succeeded.
		try {
			if (serverlessConfigSpecification.isPresent() && serverlessConfigSpecification.get().getAgent() != null) {
				agentConfigHandler = AgentConfigHandler.getBuilder().build(serverlessConfigSpecification.get().getAgent(), this.currSpecFilePath);
			}
		} catch (Exception ex) {
			logger.error("Failed to build agent handler for spec file" + this.currSpecFilePath, ex);
		}

		return this;
	}
}
