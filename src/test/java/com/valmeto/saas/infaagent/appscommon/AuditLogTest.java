/*
 * Attaches an AuditLog2 appender, sending to a local HTTP server, to the root logger. It logs one
 * audit message before AuditLog.init, one after, and one plain log message, then checks that only
 * the audit message logged after init was posted. The finally block undoes init and detaches the
 * appender, so later tests use the root logger unchanged.
 */
package com.valmeto.saas.infaagent.appscommon;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.messages.InfaMessage;
import com.valmeto.saas.agentcore.AgentMsg;
import com.valmeto.saas.app.api.agent.v1.AuditService;
import com.valmeto.saas.infaagent.appscommon.v2.AuditLog;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.junit.jupiter.api.Test;

/** Audit messages reach the cloud's audit service through the AuditLog2 appender on the root logger. */
class AuditLogTest {

	@Test
	void onlyAuditMessagesAfterInitAreSentToTheAuditService() throws Exception {
		final List<JsonNode> received = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port, read back through getAddress(). Each posted
		// body is kept as parsed JSON and answered with 204 and no body (-1).
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/runtime/api/agent/v1/audit", exchange -> {
			received.add(new ObjectMapper().readTree(exchange.getRequestBody()));
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		final Configuration config = ctx.getConfiguration();
		final AuditService auditService = RestTemplateBuilder.builder().buildFromSpringMVC(AuditService.class,
				"http://127.0.0.1:" + server.getAddress().getPort() + "/runtime");
		final AuditLog2Appender appender = AuditLog2Appender.createAppender("AuditLog2", auditService);
		appender.start();
		config.addAppender(appender);
		// INFO and above from every logger pass to the appender, so the plain error below reaches
		// it as well.
		config.getRootLogger().addAppender(appender, Level.INFO, null);
		ctx.updateLoggers();
		try {
			final InfaMessage beforeInit = AgentMsg.AGENT_CORE_STARTED.getInfaMessage();
			// Logged before init, so it must not be sent.
			AuditLog.info(beforeInit);
			AuditLog.init(auditService);
			final InfaMessage shutdown = AgentMsg.AGENT_SHUTDOWN_reason.getInfaMessage("USER_REQUEST");
			AuditLog.error(shutdown);
			// An ordinary error on the same root logger must not be sent either.
			LogManager.getLogger(AuditLogTest.class).error("not an audit message");

			// Checked right after logging with no wait; the single entry is the shutdown error,
			// whose code is AGENT_10011.
			assertEquals(1, received.size());
			assertEquals("ERROR", received.get(0).get("level").asText());
			assertEquals("AGENT_10011", received.get(0).get("code").asText());
			assertEquals(shutdown.getMessage(), received.get(0).get("message").asText());
		} finally {
			// Undone in reverse order of setup: audit service, appender on the root logger, then
			// the appender and server themselves.
			AuditLog.init(null);
			config.getRootLogger().removeAppender("AuditLog2");
			ctx.updateLoggers();
			appender.stop();
			server.stop(0);
		}
	}
}
