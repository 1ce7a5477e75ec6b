package com.valmeto.saas.infaagent.appscommon;

import com.valmeto.messages.InfaMessage;
import com.valmeto.saas.app.api.agent.v1.AuditService;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * log4j2 appender that sends each audit message (an event marked AuditLog.AUDIT that carries an
 * InfaMessage) to the audit service as {timestamp, level, code, message}; other events pass by.
 * A failed send is reported to log4j's status logger and the entry is dropped.
 */
public final class AuditLog2Appender extends AbstractAppender {

	private final AuditService auditService;

	private AuditLog2Appender(String name, AuditService auditService) {
		super(name, null, null, true, Property.EMPTY_ARRAY);
		this.auditService = auditService;
	}

	public static AuditLog2Appender createAppender(String name, AuditService auditService) {
		return new AuditLog2Appender(name, auditService);
	}

	@Override
	public void append(LogEvent event) {
		final Object[] parameters = event.getMessage().getParameters();
		if (event.getMarker() == null || !event.getMarker().isInstanceOf(AuditLog.AUDIT)
				|| parameters == null || parameters.length != 1 || !(parameters[0] instanceof InfaMessage)) {
			return;
		}
		final InfaMessage message = (InfaMessage) parameters[0];
		final Map<String, Object> entry = new LinkedHashMap<>();
		entry.put("timestamp", event.getTimeMillis());
		entry.put("level", event.getLevel().name());
		entry.put("code", message.getId());
		entry.put("message", message.getMessage());
		try {
			auditService.addAuditEntry(entry);
		} catch (RuntimeException e) {
			error("Audit entry not sent: " + message, event, e);
		}
	}

}
