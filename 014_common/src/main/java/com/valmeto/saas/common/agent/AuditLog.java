package com.valmeto.saas.common.agent;

import com.valmeto.messages.InfaMessage;

import org.apache.log4j.Logger;

/**
 * Messages go to the logger named agentAuditLogger, routed by its log4j configuration.
 */
public class AuditLog {

    public static final String NAME = "agentAuditLogger";

    private static final Logger LOG = Logger.getLogger(NAME);

    public static void info(InfaMessage msg) {
        LOG.info(msg);
    }

    public static void error(InfaMessage msg) {
        LOG.error(msg);
    }

    public static void warn(InfaMessage msg) {
        LOG.warn(msg);
    }
}
