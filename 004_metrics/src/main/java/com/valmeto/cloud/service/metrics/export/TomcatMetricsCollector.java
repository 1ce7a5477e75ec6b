/*
 * Reads Tomcat connector MBeans through the inherited server and turns them into Prometheus metric
 * families, with one sample per connector labelled by its unquoted name. collect checks the
 * current MetricsConfig, picks the JMX domain, then runs the thread pool query and the request
 * processor query in turn. Each query fills its own families and hands them to addMetricToList.
 * Each query also catches its own failure, so when one fails the other's families still go out.
 */
package com.valmeto.cloud.service.metrics.export;

import com.valmeto.cloud.service.metrics.MetricsConfig;

import io.prometheus.client.Collector;
import io.prometheus.client.CounterMetricFamily;
import io.prometheus.client.GaugeMetricFamily;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports the thread pool and request processor figures of each Tomcat connector, labelled by the
 * connector's name. A standalone Tomcat registers its MBeans in the "Catalina" domain, an embedded
 * one (metrics.embeddedTomcat) in "Tomcat".
 */
public class TomcatMetricsCollector extends JmxMetricsCollector{

	private static final Logger logger = LoggerFactory.getLogger(TomcatMetricsCollector.class);

	/**
	 * A null config or a disabled flag yields an empty list.
	 */
	public List<Collector.MetricFamilySamples> collect() {
		List<Collector.MetricFamilySamples> mfs = new ArrayList<>();
		MetricsConfig config = MetricsConfig.getCurrentMetricsConfig();
		if(config!= null && config.isTomcatMetricsEnabled()) {
			// Example: with embeddedTomcat true, the thread pool pattern becomes
			// Tomcat:type=ThreadPool,name=*.
			String domain = config.isEmbeddedTomcat() ? "Tomcat" : "Catalina";
			collectThreadPoolMetrics(mfs, domain);
			collectRequestProcessorMetrics(mfs, domain);
		}
		return mfs;
	}

	private void collectThreadPoolMetrics(List<Collector.MetricFamilySamples> mfs, String domain) {
		try {
			// The name=* wildcard makes queryMBeans return one instance per connector.
			ObjectName on = new ObjectName(domain + ":type=ThreadPool,name=*");
			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			// When nothing matches, as when the domain is the wrong one for this Tomcat, the query
			// ends with only a trace log and adds no families.
			if(mbeans == null || mbeans.size() <=0) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			// There is a single label, so each sample's value list holds exactly the connector
			// name.
			List<String> labelList = Arrays.asList("name");
			GaugeMetricFamily tomcat_threads_current = new GaugeMetricFamily("tomcat_threads_current", "Tomcat connector current thread count", labelList);
			GaugeMetricFamily tomcat_threads_busy = new GaugeMetricFamily("tomcat_threads_busy", "Tomcat connector busy thread count", labelList);
			GaugeMetricFamily tomcat_threads_max = new GaugeMetricFamily("tomcat_threads_max", "Tomcat connector max threads", labelList);
			GaugeMetricFamily tomcat_connections_current = new GaugeMetricFamily("tomcat_connections_current", "Tomcat connector current connection count", labelList);

			// Any attribute read that fails jumps to the catch, so addMetricToList is skipped and
			// none of this query's families are reported, not even for connectors read earlier.
			for(ObjectInstance mBean: mbeans) {
				ObjectName name = mBean.getObjectName();
				List<String> labelValueList = Arrays.asList(connectorName(name));
				tomcat_threads_current.addMetric(labelValueList, number(name, "currentThreadCount"));
				tomcat_threads_busy.addMetric(labelValueList, number(name, "currentThreadsBusy"));
				tomcat_threads_max.addMetric(labelValueList, number(name, "maxThreads"));
				tomcat_connections_current.addMetric(labelValueList, number(name, "connectionCount"));
			}
			addMetricToList(mfs, tomcat_threads_current, tomcat_threads_busy, tomcat_threads_max, tomcat_connections_current);
		} catch (Exception e) {
			logger.trace("Error while collecting tomcat thread pool metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}

	private void collectRequestProcessorMetrics(List<Collector.MetricFamilySamples> mfs, String domain) {
		try {
			ObjectName on = new ObjectName(domain + ":type=GlobalRequestProcessor,name=*");
			Set<ObjectInstance> mbeans = server.queryMBeans(on, null);
			if(mbeans == null || mbeans.size() <=0) {
				logger.trace("JMX query resulted in no results for ObjectName: {}", on.getCanonicalName());
				return;
			}

			List<String> labelList = Arrays.asList("name");
			// The counters carry Tomcat's running totals; the longest request time is one value
			// rather than a sum, so it is reported as a gauge.
			CounterMetricFamily tomcat_requests = new CounterMetricFamily("tomcat_requests", "Tomcat connector request count", labelList);
			CounterMetricFamily tomcat_request_errors = new CounterMetricFamily("tomcat_request_errors", "Tomcat connector error count", labelList);
			CounterMetricFamily tomcat_received_bytes = new CounterMetricFamily("tomcat_received_bytes", "Tomcat connector bytes received", labelList);
			CounterMetricFamily tomcat_sent_bytes = new CounterMetricFamily("tomcat_sent_bytes", "Tomcat connector bytes sent", labelList);
			CounterMetricFamily tomcat_request_processing_seconds = new CounterMetricFamily("tomcat_request_processing_seconds", "Tomcat connector total request processing time", labelList);
			GaugeMetricFamily tomcat_request_max_seconds = new GaugeMetricFamily("tomcat_request_max_seconds", "Tomcat connector longest request processing time", labelList);

			for(ObjectInstance mBean: mbeans) {
				ObjectName name = mBean.getObjectName();
				List<String> labelValueList = Arrays.asList(connectorName(name));
				tomcat_requests.addMetric(labelValueList, number(name, "requestCount"));
				tomcat_request_errors.addMetric(labelValueList, number(name, "errorCount"));
				tomcat_received_bytes.addMetric(labelValueList, number(name, "bytesReceived"));
				tomcat_sent_bytes.addMetric(labelValueList, number(name, "bytesSent"));
				// Tomcat reports these times in milliseconds.
				tomcat_request_processing_seconds.addMetric(labelValueList, number(name, "processingTime") / 1000.0);
				// Example: a maxTime of 2500 gives 2.5 seconds.
				tomcat_request_max_seconds.addMetric(labelValueList, number(name, "maxTime") / 1000.0);
			}
			addMetricToList(mfs, tomcat_requests, tomcat_request_errors, tomcat_received_bytes, tomcat_sent_bytes,
					tomcat_request_processing_seconds, tomcat_request_max_seconds);
		} catch (Exception e) {
			logger.trace("Error while collecting tomcat request processor metrics (non-blocker), error = \n{}", ExceptionUtils.getStackTrace(e));
		}
	}

	// Tomcat quotes the connector name in its MBean names: name="http-nio-8080".
	private static String connectorName(ObjectName name) {
		// Every matched MBean has a name key because the query pattern requires one, so
		// getKeyProperty does not return null here.
		return name.getKeyProperty("name").replace("\"", "");
	}

	/**
	 * Attribute values are cast to Number; a value of another type, a null value or a failing
	 * getAttribute throws, and the calling query's catch absorbs it.
	 */
	private double number(ObjectName name, String attribute) throws Exception {
		return ((Number) server.getAttribute(name, attribute)).doubleValue();
	}
}
