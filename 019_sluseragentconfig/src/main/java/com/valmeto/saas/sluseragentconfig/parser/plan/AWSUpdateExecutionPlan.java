/*
 * Applies only what changed between the configuration last applied and a new spec file. The
 * constructor loads both specs and wraps them in a SpecificationDiff. build() computes the diff
 * and builds an AgentConfigHandler from the diff's agent section, and execute() runs it. Call
 * build() before execute(), or there is nothing to run.
 */
package com.valmeto.saas.sluseragentconfig.parser.plan;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.handlers.apps.AgentConfigHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;
import com.valmeto.saas.sluseragentconfig.specification.SpecificationDiff;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AWSUpdateExecutionPlan extends ExecutionPlan {

	private Logger logger = LoggerFactory.getLogger(AWSUpdateExecutionPlan.class);

	Optional<ServerlessConfigSpecification> currentSpecification;

	Optional<ServerlessConfigSpecification> nextSpecification;

	Optional<ServerlessConfigSpecification> diffSpec;

	SpecificationDiff specificationDiff;

	Optional<AgentConfigHandler> agentConfigHandler;

	private final String nextConfigFilePath;

	public AWSUpdateExecutionPlan(String nextSpecFilePath) {
		// Empty when no applied version is found; it is handed to the diff as is.
		this.currentSpecification = this.getCurrentSpecification();
		this.nextSpecification = this.getSpec(nextSpecFilePath);
		this.nextConfigFilePath = nextSpecFilePath;
		specificationDiff = new SpecificationDiff(this.currentSpecification, this.nextSpecification);
		this.agentConfigHandler = Optional.empty();
	}

	public static AWSUpdateExecutionPlan getPlan(String nextConfigFilePath) {
		return new AWSUpdateExecutionPlan(nextConfigFilePath);
	}

	private Optional<ServerlessConfigSpecification> getCurrentSpecification() {

		String appliedFolderPath = ServerlessUserAgentConfigProperties.getInstance().getAppliedVersionFolderPath();
		String slConfigFileName = ServerlessUserAgentConfigProperties.getInstance().getSLConfigFileName();

		logger.info("Get applied yaml file");

		try {
			int versionFolder = ServerlessUtils.getPresentYAMLConfigVersion(appliedFolderPath);
			logger.info("Applied yaml version:" + versionFolder);
			if (versionFolder <= 0) {
				logger.info("Applied yaml version not found");
			} else {
				String currYamlFilePath = appliedFolderPath + File.separator + versionFolder + File.separator + slConfigFileName;

				File currYamlConfigFile = new File(currYamlFilePath);
				if (currYamlConfigFile != null && currYamlConfigFile.exists()) {
					return this.getSpec(currYamlFilePath);
				}
			}

		} catch (IOException e) {
			logger.error("Error getting Applied version file", e);
		}

		return Optional.empty();
	}

	@Override
	public boolean execute() throws ConfigHandlerException {
		try {
			if (this.agentConfigHandler.isPresent()) {
				logger.info("Executing update plan");
				this.agentConfigHandler.get().configure();
			}
		} catch (Exception ex) {
			logger.error("Error on AWSUpdateExecutionPlan execute", ex);
		}
		// Exceptions from configure() are logged and swallowed, so this returns true whether or
		// not anything ran or succeeded.
		return true;
	}

	@Override
	public ExecutionPlan build() {

		try {
			logger.info("Build update plan");

			this.diffSpec = this.specificationDiff.diff();

			// A handler is built only when the diff is present and reports a change; otherwise
			// agentConfigHandler stays empty and execute() does nothing.
			if (this.diffSpec.isPresent() && this.diffSpec.get().hasDiff()) {
				logger.info("Diff identified");
				if (this.diffSpec.get().getAgent() != null) {
					// The handler gets the next file's path, not the applied one, as its spec
					// path.
					this.agentConfigHandler = AgentConfigHandler.getBuilder().build(this.diffSpec.get().getAgent(), this.nextConfigFilePath);
				}
			} else {
				logger.info("No Diff identified");
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return this;
	}
}
