package com.valmeto.cloud.service.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.prometheus.client.CollectorRegistry;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class MetricsTest {

	private static Tomcat tomcat;
	private static AnnotationConfigApplicationContext appContext;
	/**
	 * Root URL of the running Tomcat; set once the connector has bound and its actual port is
	 * known.
	 */
	private static String base;

	// The host's part: a Spring context with MetricsConfig registered through MetricsUtil, and an
	// embedded Tomcat with the metrics filter in front of every path and the metrics servlet.
	@BeforeAll
	static void startHost() throws Exception {
		appContext = new AnnotationConfigApplicationContext();
		// registerMetrics runs before refresh(), so what it registers becomes part of the
		// refreshed context; configureMetrics then runs against the started context.
		MetricsUtil.registerMetrics(appContext);
		appContext.refresh();
		MetricsUtil.configureMetrics(appContext);

		tomcat = new Tomcat();
		// Embedded Tomcat needs a base directory on disk, and a fresh temporary one keeps runs
		// from sharing its work files.
		tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
		tomcat.setPort(0);
		tomcat.getConnector().setProperty("address", "127.0.0.1");
		Context ctx = tomcat.addContext("", null);
		FilterDef filter = new FilterDef();
		filter.setFilterName("metrics");
		filter.setFilter(new MetricsServletFilter());
		ctx.addFilterDef(filter);
		FilterMap map = new FilterMap();
		map.setFilterName("metrics");
		map.addURLPattern("/*");
		ctx.addFilterMap(map);
		Tomcat.addServlet(ctx, "metricsServlet", new PrometheusMetricsServlet());
		ctx.addServletMappingDecoded("/internal/metrics", "metricsServlet");
		Tomcat.addServlet(ctx, "hello", new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				resp.getWriter().write("hello");
			}
		});
		ctx.addServletMappingDecoded("/hello/*", "hello");
		tomcat.start();
		// getLocalPort() returns the port actually bound, since 0 was requested.
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
	}

	@AfterAll
	static void stopHost() throws Exception {
		tomcat.stop();
		tomcat.destroy();
		appContext.close();
	}

	private static double value(String scrape, String sample) {
		// In multiline mode the pattern matches a whole line made of the sample name with its
		// labels, a space and a value; Pattern.quote keeps the braces and quotes literal. For
		// example, the line jvm_threads_current 23.0 gives 23.0. A missing sample fails and prints
		// the whole scrape.
		Matcher m = Pattern.compile("(?m)^" + Pattern.quote(sample) + " (\\S+)$").matcher(scrape);
		assertTrue(m.find(), sample + " missing from\n" + scrape);
		return Double.parseDouble(m.group(1));
	}

	@Test
	void scrapeShowsTheServedRequestTheOutboundCallJvmAndTomcat() throws Exception {
		assertEquals("example", MetricsConfig.getCurrentMetricsConfig().getServiceName());
		MetricsHttpRequestInterceptor interceptor = new MetricsHttpRequestInterceptor();
		String scrape;
		try (CloseableHttpClient client = HttpClients.custom().disableAutomaticRetries().addRequestInterceptorFirst(interceptor)
				.addResponseInterceptorLast(interceptor).build()) {
			assertEquals("hello", client.execute(new HttpGet(base + "/hello/world"), r -> EntityUtils.toString(r.getEntity())));
			// The first scrape only serves to be counted: the interceptor records it after its
			// response is read, so only the second scrape shows an outbound call to internal.
			client.execute(new HttpGet(base + "/internal/metrics"), r -> EntityUtils.toString(r.getEntity()));
			scrape = client.execute(new HttpGet(base + "/internal/metrics"), r -> EntityUtils.toString(r.getEntity()));
		}

		// the filter counts /hello once and leaves the excluded metrics path alone
		assertEquals(1.0, value(scrape, "svc_http_request_total{method=\"GET\",}"));
		// The trailing comma inside the braces appears in the samples as this scrape writes them,
		// so every expected name includes it.
		assertEquals(1.0, value(scrape, "svc_http_response_code_2xx_total{method=\"GET\",code=\"200\",}"));
		assertEquals(1.0, value(scrape, "svc_http_request_latency_count{method=\"GET\",}"));
		// the interceptor counts each outbound call by its first path segment
		assertEquals(1.0, value(scrape, "svc_http_outbound_request_total{outboundService=\"hello\",method=\"GET\",}"));
		assertEquals(1.0, value(scrape, "svc_http_outbound_response_code_2xx_total{outboundService=\"hello\",method=\"GET\",code=\"200\",}"));
		// outboundService comes from the first path segment: /hello/world gives hello and
		// /internal/metrics gives internal.
		assertEquals(1.0, value(scrape, "svc_http_outbound_response_code_2xx_total{outboundService=\"internal\",method=\"GET\",code=\"200\",}"));
		// hotspot exports and the app's own gauge
		assertTrue(value(scrape, "jvm_threads_current") > 0);
		assertTrue(value(scrape, "jvm_memory_bytes_used{area=\"heap\",}") > 0);
		assertTrue(scrape.contains("process_cpu_seconds_total "));
		// The integer count of processors is compared with the gauge's parsed double value.
		assertEquals(Runtime.getRuntime().availableProcessors(), value(scrape, "available_cores"));
		// the Tomcat collector reads the connector's MBeans in the embedded domain
		Matcher named = Pattern.compile("tomcat_requests_total(\\{name=\"http-nio-127.0.0.1-[^\"]+\",\\})").matcher(scrape);
		assertTrue(named.find(), scrape);
		String connector = named.group(1);
		// /hello and the first scrape were served before this scrape was written, hence at least
		// 2; an exact count is not asserted.
		assertTrue(value(scrape, "tomcat_requests_total" + connector) >= 2);
		assertTrue(value(scrape, "tomcat_sent_bytes_total" + connector) > 0);
		assertTrue(value(scrape, "tomcat_threads_max" + connector) > 0);
	}

	@Test
	void eachHystrixThreadPoolGivesOneTotalTaskCountSample() throws Exception {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName pool = new ObjectName("com.netflix.servo:name=totalTaskCount,instance=pool1,type=HystrixThreadPool");
		// StandardMBean over the Runnable interface gives a valid MBean whose getAttribute is
		// overridden to return 7 for any name, so totalTaskCount reads 7.
		server.registerMBean(new StandardMBean((Runnable) () -> {}, Runnable.class) {
			@Override
			public Object getAttribute(String attribute) {
				return 7L;
			}
		}, pool);
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			String scrape = client.execute(new HttpGet(base + "/internal/metrics"), r -> EntityUtils.toString(r.getEntity()));
			// Exactly one line, labelled with instance pool1 and value 7.0, must appear for this
			// pool.
			assertEquals(1, Pattern.compile("(?m)^hystrix_threadpool_total_task_count\\{hystrix_instance=\"pool1\",} 7.0$").matcher(scrape).results().count(), scrape);
		} finally {
			// Unregistering in finally keeps the MBean out of later scrapes in the same JVM, even
			// when the assertion fails.
			server.unregisterMBean(pool);
		}
	}

	// A host's SQL interceptor built on the base class, as its statement wrapper would call it.
	static class SqlInterceptor extends BaseSqlInterceptor {
		/**
		 * Pre-query metrics are recorded before the statement runs; on failure, exception metrics
		 * are recorded and the same exception is rethrown unchanged.
		 */
		void run(String crudType, CheckedSupplier<Object> statement) throws Exception {
			collectPreQueryMetrics(crudType);
			try {
				statement.get();
			} catch (Exception e) {
				collectQueryExceptionMetrics(e);
				throw e;
			}
		}
	}

	@Test
	void failingStatementIsCountedAndItsExceptionReachesTheCaller() {
		// SQLSyntaxErrorException with vendor code 1146; the exception counter carries the class
		// name and that code as a string label.
		SQLException failure = new SQLSyntaxErrorException("Table 'app.missing' doesn't exist", "42S02", 1146);
		SQLException thrown = assertThrows(SQLException.class,
				() -> new SqlInterceptor().run("select", () -> { throw failure; }));
		// The caller must receive the very exception the statement threw, not a wrapper.
		assertEquals(failure, thrown);
		CollectorRegistry registry = CollectorRegistry.defaultRegistry;
		// getSampleValue returns null for a series that is absent, which also fails the
		// assertEquals; crudType "select" maps to the series
		// svc_mysql_select_count_total{queryType="select"}.
		assertEquals(1.0, registry.getSampleValue("svc_mysql_select_count_total",
				new String[] {"queryType"}, new String[] {"select"}));
		assertEquals(1.0, registry.getSampleValue("svc_mysql_exception_count_total",
				new String[] {"exceptionClass", "sqlErrorCode"}, new String[] {SQLSyntaxErrorException.class.getName(), "1146"}));
	}
}
