/*
 * Builds the agent's RestTemplate on an IdentitySessionManagerImpl and a local HTTP server that
 * answers both the login call and an app spec call. The server numbers its sessions s1, s2 and so
 * on by login count and refuses s1 on the app spec path. One getForObject therefore takes the
 * path: log in (s1), call, 401, log in again (s2), retry, 200. The test also checks that the
 * session manager and the pod URL were placed in AuthenticatedAgentApplicationContext.
 */
package com.valmeto.saas.infaagent.appscommon;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.saas.app.api.services.MaService;
import com.valmeto.saas.infaagent.agentcore.impls.AgentPropertiesImpl;
import com.valmeto.saas.infaagent.agentcore.utilities.RestTemplateUtil;
import com.valmeto.saas.infaagent.commons.impls.IdentitySessionManagerImpl;
import com.valmeto.saas.rest.client.spring.RestTemplateBuilder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.web.client.RestTemplate;

/** The agent's session: log-in with authId and password, its id on every call, a new log-in when the cloud refuses it. */
class IdentitySessionTest {

	@Test
	void aRefusedSessionIsReplacedByANewLoginAndTheCallRetried() throws Exception {
		final AtomicInteger logins = new AtomicInteger();
		final List<String> sessionsSeen = new CopyOnWriteArrayList<>();
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Only username auth1 with password pw1 logs in; the n-th login returns session "s" + n,
		// and serverUrl is base + "/saas".
		server.createContext("/identity-service/api/v3/InternalLogin", exchange -> {
			final JsonNode login = new ObjectMapper().readTree(exchange.getRequestBody());
			final boolean valid = "auth1".equals(login.get("username").asText()) && "pw1".equals(login.get("password").asText());
			final int n = logins.incrementAndGet();
			reply(exchange, valid ? 200 : 401, valid ? "{\"userInfo\":{\"sessionId\":\"s" + n + "\",\"orgId\":\"org1\"},\"serverUrl\":\"" + base + "/saas\"}" : "{}");
		});
		// Refuses session s1 with 401 and accepts any other session id.
		server.createContext("/runtime/api/agent/v1/appspec/versions/agent/a1", exchange -> {
			final String session = exchange.getRequestHeaders().getFirst("IDS-SESSION-ID");
			sessionsSeen.add(session);
			reply(exchange, "s1".equals(session) ? 401 : 200, "{\"appspecVersions\":[]}");
		});
		server.start();
		try {
			final Properties properties = new Properties();
			properties.setProperty("InfaAgent.authId", "auth1");
			// The password comes from this override; the ini path is never read.
			final AgentProperties agentProperties = new AgentPropertiesImpl(properties, "unused.ini", "1.0") {
				@Override
				public String getDecryptedPassword() {
					return "pw1";
				}
			};
			final MaService maService = RestTemplateBuilder.builder().buildFromSpringMVC(MaService.class, base, false);
			final SessionManager sessionManager = new IdentitySessionManagerImpl(maService, agentProperties);
			final RestTemplate restTemplate = RestTemplateUtil.buildRestTemplate(sessionManager, agentProperties, 5L, 5L, 5L, 0L);

			// The host appspec-service is not the local server, yet the call reaches it, as
			// sessionsSeen shows.
			final JsonNode versions = restTemplate.getForObject("http://appspec-service/runtime/api/agent/v1/appspec/versions/agent/a1", JsonNode.class);

			assertTrue(versions.get("appspecVersions").isArray());
			// s1 from the first login is refused, a second login yields s2, and the retry with s2
			// succeeds: two calls, two logins.
			assertEquals(List.of("s1", "s2"), sessionsSeen);
			assertEquals(2, logins.get());
			assertSame(sessionManager, AuthenticatedAgentApplicationContext.getSessionManager());
			// The pod URL is base, although the login returned base + "/saas" as serverUrl.
			assertEquals(base, AuthenticatedAgentApplicationContext.getPodUrl());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Sends the JSON body with its exact byte length as Content-Length.
	 */
	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
