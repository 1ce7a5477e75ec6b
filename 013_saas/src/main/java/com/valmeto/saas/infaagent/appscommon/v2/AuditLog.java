package com.valmeto.saas.infaagent.appscommon.v2;

import com.valmeto.messages.InfaMessage;
import com.valmeto.saas.app.api.agent.v1.AuditService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * Messages go to the logger named agentAuditLogger, routed by its log4j configuration. Once init
 * has been given the audit service they carry the AUDIT marker, which the AuditLog2 appender sends
 * on to that service.
 */
public class AuditLog {

    public static final String NAME = "agentAuditLogger";

    public static final Marker AUDIT = MarkerManager.getMarker("AUDIT");

    private static final Logger LOG = LogManager.getLogger(NAME);

    private static volatile Marker marker;

    public static void init(AuditService auditService) {
        marker = auditService == null ? null : AUDIT;
    }

    public static void info(InfaMessage msg) {
        LOG.info(marker, msg);
    }

    public static void error(InfaMessage msg) {
        LOG.error(marker, msg);
    }

    public static void warn(InfaMessage msg) {
        LOG.warn(marker, msg);
    }
}
