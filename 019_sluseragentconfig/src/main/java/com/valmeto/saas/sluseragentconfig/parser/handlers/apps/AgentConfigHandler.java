/*
 * Applies an agent's configuration by delegating to up to four optional child handlers, built from
 * matching sections of the agent spec: DIS server, elastic server, agent auto-apply and agent
 * auto-deploy. configure() does nothing unless the spec reports a diff. It then runs each present
 * child in that order, catching failures separately so one throwing handler does not stop the
 * rest. When at least one child reports a change, the spec file at currSpecFilePath is copied into
 * a new numbered folder under the applied-version path.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.apps;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUserAgentConfigProperties;
import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.events.AgentAutoApplyHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.events.AgentAutoDeployHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AgentConfigHandler extends AbstractConfigHandler {
    private ServerlessConfigSpecification.Agent agent;
    /**
     * These package-private Optionals start empty in the constructor and are replaced by the
     * builder with whatever the child builders return.
     */
    Optional<DISConfigHandler> disConfigHandler;
    Optional<CDIElasticConfigHandler> cdiElasticConfigHandler;
    Optional<AgentAutoApplyHandler> agentAutoApplyHandler;
    Optional<AgentAutoDeployHandler> agentAutoDeployHandler;
    private Logger logger = LoggerFactory.getLogger(AgentConfigHandler.class);

    /**
     * Path of the spec file that saveYamlVersion copies once configuration has been applied.
     */
    private final String currSpecFilePath;

    public static class Builder {
        /**
         * Returns empty for a null spec. Otherwise each child builder receives its own section of
         * the spec and may itself return empty.
         */
        public Optional<AgentConfigHandler> build(ServerlessConfigSpecification.Agent agentSpec, String currSpecFilePath) {
            if (agentSpec != null) {
                AgentConfigHandler agentConfigHandler = new AgentConfigHandler(agentSpec, currSpecFilePath);
                agentConfigHandler.setAgentAutoApplyHandler(AgentAutoApplyHandler.getBuilder().build(agentSpec.getAgentAutoApply()));
                agentConfigHandler.setAgentAutoDeployHandler(AgentAutoDeployHandler.getBuilder().build(agentSpec.getAgentAutoDeploy()));
                agentConfigHandler.setDisConfigHandler(DISConfigHandler.getBuilder().build(agentSpec.getDataIntegrationServer()));
                agentConfigHandler.setCdiElasticConfigHandler(CDIElasticConfigHandler.getBuilder().build(agentSpec.getElasticServer()));
                return Optional.of(agentConfigHandler);
            }
            return Optional.empty();
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public AgentConfigHandler(ServerlessConfigSpecification.Agent agent, String currSpecFilePath) {
        this.agent = agent;
        this.currSpecFilePath = currSpecFilePath;
        disConfigHandler = Optional.empty();
        cdiElasticConfigHandler = Optional.empty();
        agentAutoApplyHandler = Optional.empty();
        agentAutoDeployHandler = Optional.empty();
    }

    public Optional<AgentAutoDeployHandler> getAgentAutoDeployHandler() {
        return agentAutoDeployHandler;
    }

    public void setAgentAutoDeployHandler(Optional<AgentAutoDeployHandler> agentAutoDeployHandler) {
        this.agentAutoDeployHandler = agentAutoDeployHandler;
    }

    public Optional<DISConfigHandler> getDisConfigHandler() {
        return disConfigHandler;
    }

    public void setDisConfigHandler(Optional<DISConfigHandler> disConfigHandler) {
        this.disConfigHandler = disConfigHandler;
    }

    public Optional<CDIElasticConfigHandler> getCdiElasticConfigHandler() {
        return cdiElasticConfigHandler;
    }

    public void setCdiElasticConfigHandler(Optional<CDIElasticConfigHandler> cdiElasticConfigHandler) {
        this.cdiElasticConfigHandler = cdiElasticConfigHandler;
    }

    public Optional<AgentAutoApplyHandler> getAgentAutoApplyHandler() {
        return agentAutoApplyHandler;
    }

    public void setAgentAutoApplyHandler(Optional<AgentAutoApplyHandler> agentAutoApplyHandler) {
        this.agentAutoApplyHandler = agentAutoApplyHandler;
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        boolean appliedConfig = false;

        // With a null agent or no diff, nothing runs, no version is saved and the result is false.
        if (agent != null && agent.hasDiff()) {
            try {
                // DISConfigHandler.configure always returns true, so a present DIS handler alone
                // makes appliedConfig true and triggers a version save.
                if (disConfigHandler.isPresent() && disConfigHandler.get().configure()) {
                    appliedConfig = true;
                }
            } catch (Exception ex) {
                logger.error("Error in disConfigHandler", ex);
            }
            try {
                if (cdiElasticConfigHandler.isPresent() && cdiElasticConfigHandler.get().configure()) {
                    appliedConfig = true;
                }
            } catch (Exception ex) {
                logger.error("Error in cdiElasticConfigHandler", ex);
            }

            try {
                if (agentAutoApplyHandler.isPresent() && agentAutoApplyHandler.get().configure()) {
                    appliedConfig = true;
                }
            } catch (Exception ex) {
                logger.error("Error in agentAutoApply", ex);
            }

            try {
                if (agentAutoDeployHandler.isPresent() && agentAutoDeployHandler.get().configure()) {
                    appliedConfig = true;
                }
            } catch (Exception ex) {
                logger.error("Error in agentAutoApply", ex);
            }

            // Saving after all four children gives at most one new version per configure call.
            if (appliedConfig) {
                saveYamlVersion();
            }
        }
        return appliedConfig;
    }

    public void saveYamlVersion() {
        String appliedFolderPath = ServerlessUserAgentConfigProperties.getInstance().getAppliedVersionFolderPath();
        int newVersion = 0;
        try {
            // The new version is the current one plus one; for example, current 3 gives folder 4.
            // If the lookup throws, nothing is copied.
            newVersion = ServerlessUtils.getPresentYAMLConfigVersion(appliedFolderPath);
            newVersion++;
        } catch (IOException e) {
            logger.error("Error in calculating version dir", e);
            return;
        }
        logger.info("Saving yaml version [" + newVersion + "] to folder");

        // Get the source file path
        File sourceFile = new File(currSpecFilePath);
        if (sourceFile != null && sourceFile.exists()) {
            // Construct the target file path
            String targetFilePath = appliedFolderPath + File.separator + newVersion + File.separator + "serverlessUserAgentConfig.yml";
            File targetFile = new File(targetFilePath);
            logger.info("Checking existence: " + targetFile.getAbsolutePath());
            if (!targetFile.exists()) {
                logger.info("Creating: " + targetFile.getAbsolutePath());
                boolean dirsCreated = targetFile.mkdirs();
                // A creation failure is only logged; the copy below is still attempted, and its
                // own failure is logged too.
                if (!dirsCreated) {
                    logger.warn("Cannot create all the dirs in the provided path: " + targetFile.getAbsolutePath());
                }
            }
            // Copy the file
            try {
                // REPLACE_EXISTING overwrites anything already at the target path instead of
                // failing.
                Files.copy(sourceFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                logger.info("Config YML version [" + newVersion + "] file created at: " + targetFilePath);
            } catch (IOException e) {
                logger.error("Config YML version [" + newVersion + "] file creation failed targetFilePath: " + targetFilePath);
            }
        } else {
            logger.error("Source file is not present");
        }
    }
}
