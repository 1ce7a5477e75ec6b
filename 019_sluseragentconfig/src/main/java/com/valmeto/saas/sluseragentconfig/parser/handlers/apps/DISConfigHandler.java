/*
 * Wraps a data integration server spec and runs its optional auto-deploy and auto-apply handlers,
 * which the nested Builder builds from the spec's autoDeploy and autoApply sections. configure()
 * runs auto-deploy before auto-apply. It logs and swallows exceptions from each separately,
 * ignores their results and always returns true.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.apps;

import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.events.AutoApplyHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.events.AutoDeployHandler;
import com.valmeto.saas.sluseragentconfig.specification.ServerlessConfigSpecification;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DISConfigHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(DISConfigHandler.class);
    private Optional<AutoDeployHandler> autoDeployHandler;
    private Optional<AutoApplyHandler> autoApplyHandler;
    private ServerlessConfigSpecification.DataIntegrationServer dataIntegrationServer;

    public static class Builder {

        /**
         * Returns a new Builder just like the outer getBuilder.
         */
        public static Builder getBuilder() {
            return new Builder();
        }

        public Optional<DISConfigHandler> build(ServerlessConfigSpecification.DataIntegrationServer dataIntegrationServer) {
            // Returns empty for a null spec. Both handler fields are set from their own builders,
            // each of which may return empty.
            if (dataIntegrationServer != null) {
                DISConfigHandler disConfigHandler = new DISConfigHandler(dataIntegrationServer);
                disConfigHandler.setAutoDeployHandler(AutoDeployHandler.getBuilder().build(dataIntegrationServer.getAutoDeploy()));
                disConfigHandler.setAutoApplyHandler(AutoApplyHandler.getBuilder().build(dataIntegrationServer.getAutoApply()));
                return Optional.of(disConfigHandler);
            }
            return Optional.empty();
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public Optional<AutoDeployHandler> getAutoDeployHandler() {
        return autoDeployHandler;
    }

    public void setAutoDeployHandler(Optional<AutoDeployHandler> autoDeployHandler) {
        this.autoDeployHandler = autoDeployHandler;
    }

    public Optional<AutoApplyHandler> getAutoApplyHandler() {
        return autoApplyHandler;
    }

    public void setAutoApplyHandler(Optional<AutoApplyHandler> autoApplyHandler) {
        this.autoApplyHandler = autoApplyHandler;
    }

    public DISConfigHandler(ServerlessConfigSpecification.DataIntegrationServer dataIntegrationServer) {
        this.dataIntegrationServer = dataIntegrationServer;
        autoApplyHandler = Optional.empty();
    }

    @Override
    public boolean configure() throws ConfigHandlerException {

        // Separate try blocks mean a failure in auto-deploy still lets auto-apply run.
        try {
            if (autoDeployHandler.isPresent()) {
                autoDeployHandler.get().configure();
            }
        } catch (Exception ex) {
            logger.error("Error in autoDeployHandler", ex);
        }

        try {
            if (autoApplyHandler.isPresent()) {
                autoApplyHandler.get().configure();
            }
        } catch (Exception ex) {
            logger.error("Error in autoApplyHandler", ex);
        }

        // The result ignores both handlers' outcomes, so a caller such as AgentConfigHandler
        // counts any present DIS handler as having applied configuration.
        return true;
    }
}
