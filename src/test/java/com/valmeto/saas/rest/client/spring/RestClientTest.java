/*
 * Each test starts a JDK HttpServer on a free loopback port through serve, which logs every
 * request as one line in seen and answers with the status and body that the test's function picks.
 * The test then builds a RestTemplate or an annotated-interface proxy with RestTemplateBuilder,
 * calls it, and checks the result, the thrown exception or the logged lines. stop shuts the server
 * down after each test, so every test must call serve first.
 */
package com.valmeto.saas.rest.client.spring;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valmeto.runtime.common.retry.ConstantBackOffPolicyFactory;
import com.valmeto.saas.app.api.agent.v1.AgentService;
import com.valmeto.saas.app.api.agent.v1.AgentVersionRequest;
import com.valmeto.saas.app.api.agent.v1.AppSpecService;
import com.valmeto.saas.common.appspec.AppspecVersions;
import com.valmeto.saas.infaagent.appscommon.ServiceUnavailableRetryPolicy;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RestTemplate;

/** RestTemplates and interface proxies of RestTemplateBuilder against a local HTTP server. */
class RestClientTest {

	/** A call with a text query parameter; the agent's own interfaces have none. */
	@RequestMapping("/clock")
	interface Clock {
		/**
		 * The mapping names no path, so a call goes to /clock itself, and tz is sent as a query
		 * parameter.
		 */
		@GetMapping
		void setTimeZone(@RequestParam("tz") String tz);
	}

	/** One request as the server saw it: method, path with raw query, Content-Type and body. */
	private final List<String> seen = new CopyOnWriteArrayList<>();
	/**
	 * Set by serve and stopped in stop; one server per test.
	 */
	private HttpServer server;

	/** Serves every request with the answer of the function: [status, body]. */
	private String serve(Function<HttpExchange, Object[]> answer) throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context "/" matches every path, so one handler answers all requests.
		server.createContext("/", exchange -> {
			// The body is read in full before answering. With no body this is an empty string,
			// which gives the trailing space in lines such as "... null ".
			final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// getRequestURI keeps the query as it was sent, still encoded, so the tests can check
			// for %2B and %20. A missing Content-Type prints as "null".
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			final Object[] reply = answer.apply(exchange);
			// The reply must hold an Integer status and a String body; other types throw
			// ClassCastException inside the handler.
			final byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			// For HttpServer, -1 means no body follows, whereas 0 would mean a chunked body of
			// unknown length.
			exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			// Closing ends the exchange; without this the client would keep waiting for the
			// response to finish.
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void a503IsRetriedWithBackOffUntilTheServiceAnswers() throws Exception {
		// The HTTP client repeats a 503 once by itself (after 1 s); the third call is the policy's.
		final AtomicInteger calls = new AtomicInteger();
		// incrementAndGet gives 1 and 2, both below 3, so they get 503 with no body; call 3 gets
		// 200 with the JSON string "up".
		final String url = serve(e -> calls.incrementAndGet() < 3 ? new Object[] { 503, "" } : new Object[] { 200, "\"up\"" });
		final RestTemplate restTemplate = RestTemplateBuilder.builder()
				.withRetryPolicy(new ServiceUnavailableRetryPolicy(RetryPolicy.NO_RETRY))
				.withBackOffPolicyFactory(new ConstantBackOffPolicyFactory(5, 10))
				.build();

		assertEquals("\"up\"", restTemplate.postForObject(url + "/status", "{}", String.class));
		// Exactly three requests reach the server: two answered 503 and the final one answered
		// 200.
		assertEquals(3, calls.get());

		// Without a back-off policy the failure reaches the caller after the client's own repeat.
		calls.set(0);
		final RestTemplate noBackOff = RestTemplateBuilder.builder()
				.withRetryPolicy(new ServiceUnavailableRetryPolicy(RetryPolicy.NO_RETRY)).build();
		// ServiceUnavailable is the HttpServerErrorException subtype that Spring throws for status
		// 503.
		assertThrows(HttpServerErrorException.ServiceUnavailable.class, () -> noBackOff.postForObject(url + "/status", "{}", String.class));
		assertEquals(2, calls.get());
	}

	@Test
	void aSpringMvcProxyCallBecomesMethodPathQueryAndJsonBody() throws Exception {
		// Any path containing /versions/ gets an appspec list; every other request gets 200 with
		// no body.
		final String url = serve(e -> e.getRequestURI().getPath().contains("/versions/")
				? new Object[] { 200, "{\"appspecVersions\":[{\"appspecName\":\"DIS\",\"version\":\"41.0\"}]}" }
				: new Object[] { 200, "" });
		final AgentVersionRequest versionRequest = new AgentVersionRequest();
		versionRequest.setVersion("41.2");
		versionRequest.setAgentFingerprint("fp1");

		RestTemplateBuilder.builder().buildFromSpringMVC(AgentService.class, url + "/runtime")
				.updateVersionSecured(versionRequest, true);
		final AppspecVersions versions = RestTemplateBuilder.builder()
				.buildFromSpringMVC(AppSpecService.class, url + "/runtime").getAgentAppspecs("agent 7/b");

		// The limit of 4 keeps the JSON body, which may contain spaces, whole in put[3].
		final String[] put = seen.get(0).split(" ", 4);
		assertEquals("PUT /runtime/api/agent/v1/agent/version?addLicensedApps=true application/json", put[0] + " " + put[1] + " " + put[2]);
		// The body is compared after parsing, so field order and whitespace do not matter.
		assertEquals(Map.of("version", "41.2", "agentFingerprint", "fp1"), new ObjectMapper().readValue(put[3], Map.class));
		// The path variable "agent 7/b" goes out as agent%207%2Fb, so the slash stays inside one
		// segment. A GET sends no Content-Type and no body.
		assertEquals("GET /runtime/api/agent/v1/appspec/versions/agent/agent%207%2Fb null ", seen.get(1));
		assertEquals("DIS_41.0", versions.getAppspecVersions().get(0).getKey());

		// a + in a query value is sent encoded, not as the space a server reads it as
		RestTemplateBuilder.builder().buildFromSpringMVC(Clock.class, url).setTimeZone("+01:00");
		// The "+" becomes %2B and the ":" becomes %3A.
		assertEquals("GET /clock?tz=%2B01%3A00 null ", seen.get(2));
	}

	@Test
	void anErrorStatusReachesTheCallerOfAProxyAsSpringsException() throws Exception {
		final String url = serve(e -> new Object[] { 401, "{\"error\":{\"message\":\"Session expired\"}}" });
		final AgentService agentService = RestTemplateBuilder.builder().buildFromSpringMVC(AgentService.class, url);

		// The 401 from the server surfaces directly from the proxy method as Spring's
		// HttpClientErrorException.
		final HttpClientErrorException e = assertThrows(HttpClientErrorException.class, agentService::unregister);
		assertEquals(401, e.getStatusCode().value());
		// unregister sends a POST with no body and no Content-Type.
		assertEquals("POST /api/agent/v1/agent/unregister null ", seen.get(0));
	}
}
