/*
 * Builds and runs a composite handler for the agent's JDK settings. The builder adds a
 * JDKSecurityHandler child only when the spec has a security section with a non-empty policy jar
 * list. configure then runs every child in list order and returns true only if each one returns
 * true without throwing. A handler with no children reports false.
 */
package com.valmeto.saas.sluseragentconfig.parser.handlers.jvm;

import com.valmeto.saas.sluseragentconfig.common.ServerlessUtils;
import com.valmeto.saas.sluseragentconfig.exceptions.ConfigHandlerException;
import com.valmeto.saas.sluseragentconfig.parser.AbstractConfigHandler;
import com.valmeto.saas.sluseragentconfig.parser.handlers.jvm.security.JDKSecurityHandler;
import com.valmeto.saas.sluseragentconfig.specification.AgentJDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler class that configures the Agent JDK.
 */

public class AgentJDKHandler extends AbstractConfigHandler {
    private Logger logger = LoggerFactory.getLogger(AgentJDKHandler.class);
    // Ordered list of Configuration Handlers

    List<AbstractConfigHandler> childHandlers = new ArrayList<>();

    public static class Builder {
        /**
         * agentJDK must be non-null because its security field is read directly. The returned
         * Optional is always present, even with no children, and in that case configure returns
         * false.
         */
        public Optional<AgentJDKHandler> build(AgentJDK agentJDK) {
            AgentJDKHandler agentJDKHandler = new AgentJDKHandler();
            if (agentJDK.security != null) {
                if (ServerlessUtils.nonEmpty(agentJDK.security.getPolicyJars())) {
                    AbstractConfigHandler jdkSecurityHandler = new JDKSecurityHandler(agentJDK.security.getPolicyJars());
                    agentJDKHandler.childHandlers.add(jdkSecurityHandler);
                }
            }
            return Optional.of(agentJDKHandler);
        }
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    @Override
    public boolean configure() throws ConfigHandlerException {
        boolean result = true;
        // An empty child list counts as failure, not as a successful no-op.
        if (ServerlessUtils.nonEmpty(childHandlers)) {
            for (AbstractConfigHandler handler : childHandlers) {
                // Each child has its own try, so one failing or throwing child is logged and the
                // rest still run; result only ever moves from true to false.
                try {
                    if (handler.configure() == false) {
                        logger.info("Child Handler:" + handler.getClass().getName() + "returned false");
                        result = false;
                    }
                } catch (Exception ex) {
                    logger.error(ex.getMessage());
                    result = false;
                }
            }
        } else {
            logger.info("Child handler is empty or null");
            result = false;
        }
        return result;
    }
}
