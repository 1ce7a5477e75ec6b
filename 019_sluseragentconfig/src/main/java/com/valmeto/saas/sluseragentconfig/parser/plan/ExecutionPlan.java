/*
 * Base for plans that load a YAML spec file, then build handlers from it in build() and run them
 * in execute().
 */
package com.valmeto.saas.sluseragentconfig.parser.plan;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.representer.Representer;

public abstract class ExecutionPlan {
	public enum CloudProvider {
		AWS, AZURE;
	}

	private Logger logger = Logger.getLogger("ExecutionPlan");

	/**
	 * Any failure, a missing file or bad YAML alike, is logged and becomes an empty Optional, so
	 * callers must check presence.
	 */
	public Optional<ServerlessConfigSpecification> getSpec(String filePath) {

		File file = new File(filePath);

		try (FileInputStream fs = new FileInputStream(file)) {
			ServerlessConfigSpecification serverlessConfigSpecification = getNewYamlInstance().load(fs);
			return Optional.of(serverlessConfigSpecification);
		} catch (Exception ex) {
			logger.error(ex);
			logger.info("Error in fetching config spec file:" + filePath);
			return Optional.empty();
		}
	}

	private Yaml getNewYamlInstance() throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Representer representer = new Representer(options);
		// Yaml takes the representer's property utils for loading, so YAML keys with no matching
		// spec property are skipped instead of failing the load.
		representer.getPropertyUtils().setSkipMissingProperties(true);
		LoaderOptions loaderOptions = new LoaderOptions();
		return new Yaml(new Constructor(ServerlessConfigSpecification.class, loaderOptions), representer);
	}

	public abstract boolean execute() throws ConfigHandlerException;

	public abstract ExecutionPlan build();
}
